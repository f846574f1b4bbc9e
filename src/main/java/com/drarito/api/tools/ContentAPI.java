/*
 * Wraps a content server's HTTP endpoints for an Android app and turns each call into an
 * APIContentResult instead of throwing. Each public network method builds a fresh AuthClient from
 * the four configured strings and gets a bearer token. It then issues its request(s), maps the
 * status code to a log entry and either a parsed payload or an exception, and records any caught
 * exception on the result. fetchPlans runs in two stages: it takes the user's plan list from the
 * server or from the caller, then fetches each plan's detail and stores a package-id to
 * company-guid map through APIClient. The static parsers parsePlans and parsePlanList can be used
 * without an instance.
 */
package com.drarito.api.tools;

import android.content.Context;

import com.drarito.api.data.APIPackage;
import com.drarito.api.data.Content;
import com.drarito.api.data.ContentItem;
import com.drarito.api.data.Plan;
import com.drarito.api.data.StringBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.auth.AccessToken;
import app.auth.AuthClient;
import app.auth.AuthException;
import app.auth.ClientCredentialException;
import app.auth.IncorrectUsernameOrPasswordException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the context and the parameter bean; every call creates its own APIClient,
 * AuthClient and HTTP client, so no token or connection is reused across calls.
 */
public class ContentAPI {
	private Context context;
	/**
	 * The first value is the base URL placed in front of every request path. All four values go to
	 * AuthClient, and redeemPrepaidCard also sends the second value as the "client" header.
	 */
	private StringBean params;

	/**
	 * @param context
	 * @param params
	 *            StringBean.first : server address<br>
	 *            StringBean.second : ClientId<br>
	 */
	public ContentAPI(Context context, StringBean params) {
		this.context = context;
		// A null bean or any null among the four values fails construction with a
		// RuntimeException, so the methods below use the values without checking them again.
		if (params == null || params.getFirst() == null || params.getSecond() == null
				|| params.getThird() == null || params.getFourth() == null)
			throw new RuntimeException("params error");
		this.params = params;
	}

	/**
	 * 取得使用者可用的公司訂閱計劃
	 * 
	 * @param plans
	 *            如果系統已經取出使用者可用的訂閱計劃,直接傳入接可顯示內容
	 * @param onlyValid
	 *            true = 僅提出可用的, false=全部
	 * @return APIContentResult, data 為 content package id -> company guid 的 Map
	 */
	public APIContentResult fetchPlans(List<Plan> plans, boolean onlyValid) {
		// Returns success only after both stages complete; any non-handled status in either stage
		// aborts the whole call, and the package map is then neither saved nor returned.
		APIClient apiClient = new APIClient(context);
		APIContentResult apiResult = new APIContentResult();
		apiResult.setAction(APIContentResult.ACTION.INITUSERINFO);
		Exception exception = null;
		// The enum name serves as the action label in every log line written by this method.
		String act = APIContentResult.ACTION.INITUSERINFO.toString();
		try {
			AuthClient authClient = new AuthClient(context, params.getFirst(), params.getSecond(), params.getThird(),
					params.getFourth());
			authClient.getAccessToken().check();
			AccessToken accessToken = authClient.getAccessToken();
			if (accessToken == null) {
				apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", "accessToken = null");
				throw new Exception("accessToken = null");
			}
			List<Plan> result_plans = null;
			// A null plans argument triggers the GET to /user/plan. A caller-supplied list is used
			// as given, and onlyValid is then not applied to it.
			if (plans == null) {
				DefaultHttpClient httpClient = HttpClientUtils.createHttpClient();
				Map<String, String> urlParams = new HashMap<String, String>();
				// When onlyValid is false no valid parameter is sent at all, rather than
				// valid=false.
				if (onlyValid) {
					urlParams.put("valid", "true");
				}
				HttpGet httpGet = HttpClientUtils.createGet(
						(String.format("%s/user/plan", params.getFirst())),
						buildAuthHeaders(accessToken), urlParams);
				HttpResponse response = httpClient.execute(httpGet);
				int statuseCode = response.getStatusLine().getStatusCode();
				// Status mapping for the list stage: 401 becomes
				// IncorrectUsernameOrPasswordException, 403 PermissionDeniedException, 404
				// NotFoundException, 400 BadRequestException, 500 and above IOException. Any other
				// code, such as 302, becomes a plain Exception. All of these are caught at the
				// bottom of the method.
				switch (statuseCode) {
					case 200:
						// Log
						String userplanresult = EntityUtils.toString(response.getEntity());
						String message = buildLogMessage(statuseCode, act, userplanresult);
						apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
						// parsePlans keeps only entries with valid=true that also carry a company
						// object, so result_plans may be shorter than the server's list.
						result_plans = parsePlans(userplanresult);
						// The raw list text is stored before the per-plan requests run, so it is
						// kept even if a later detail request fails.
						apiClient.saveUserPlanText(userplanresult);
						break;
					case 401:
						// Log
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new IncorrectUsernameOrPasswordException();
					case 403:
						// Log
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new PermissionDeniedException();
					default:
						if (statuseCode >= 500) {
							// Log
							message = buildLogMessage(statuseCode, act, "");
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new IOException();
						} else if (statuseCode == 404) {
							// Log
							message = buildLogMessage(statuseCode, act, "");
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new NotFoundException();
						} else if (statuseCode == 400) {
							message = buildLogMessage(statuseCode, act, "");
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new BadRequestException();
						} else {
							message = buildLogMessage(statuseCode, act, "");
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new Exception();
						}
				}
			} else {
				result_plans = plans;
			}
			// One GET per plan is issued in sequence, and each response is read fully before the
			// next request starts.
			List<Plan> existPlan = new ArrayList<Plan>();
			for (Plan plan : result_plans) {
				HttpGet httpGet = HttpClientUtils.createGet(
						(String.format("%s/api/%s/plan/%s", params.getFirst(), plan.getCompanyGuid(), plan.getId())),
						buildAuthHeaders(accessToken), null);
				HttpResponse response = HttpClientUtils.createHttpClient().execute(httpGet);
				int statuseCode = response.getStatusLine().getStatusCode();
				String message = "";
				switch (statuseCode) {
					case 200:
						String planByIdresult = EntityUtils.toString(response.getEntity());
						// Log
						message = buildLogMessage(statuseCode, "GetSinglePlan", planByIdresult);
						apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
						// parsePlan returns the last element of the response's data array, or null
						// when that array is empty; a null plan is skipped without an error.
						Plan gotPlan = parsePlan(planByIdresult);
						if (gotPlan != null) {
							// The detail parser never sets a status, so the status is carried over
							// from the list entry.
							gotPlan.setStatus(plan.getStatus());
							apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", "plan id :" + gotPlan.getId());
							existPlan.add(gotPlan);
						}
						break;
					// A 401 here raises ClientCredentialException, while the list stage raised
					// IncorrectUsernameOrPasswordException for the same code.
					case 401:
						// Log
						message = buildLogMessage(statuseCode, "GetSinglePlan", plan.getId());
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new ClientCredentialException();
					// 403 and 404 on a single plan only log a WARM entry and skip that plan; the
					// loop continues with the next one.
					case 403:
					case 404:
						message = buildLogMessage(statuseCode, "GetSinglePlan", plan.getId());
						apiClient.log(APIClient.LOGTYPE.WARM, "ContentAPI", message);
						break;
					default:
						// Any status not handled above stops the loop at this plan. Plans already
						// collected are discarded with the rest of the result.
						if (statuseCode >= 500) {
							// Log
							message = buildLogMessage(statuseCode, "GetSinglePlan", plan.getId());
							apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
							throw new IOException();
						} else if (statuseCode == 400) {
							// Log
							message = buildLogMessage(statuseCode, "GetSinglePlan", "");
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new BadRequestException();
						} else {
							// Log
							message = buildLogMessage(statuseCode, "GetSinglePlan", plan.getId());
							apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
							throw new Exception();
						}
				}
			}
			// Keys are package ids and values are company guids. When two plans share a package
			// id, the plan later in existPlan wins: plan A (c1, p1) followed by plan B (c2, p1)
			// leaves p1 mapped to c2.
			HashMap<String, String> contentPackageMap = new HashMap<String, String>();
			for (Plan p : existPlan) {
				// Each detailed plan is saved through APIClient before its packages are added to
				// the map.
				apiClient.savePlan(p);
				for (APIPackage apipack : p.getApiPackageList()) {
					contentPackageMap.put(apipack.getId(), p.getCompanyGuid());
				}
			}
			apiClient.saveUserContentPackageMap(contentPackageMap);
			apiResult.setData(contentPackageMap);
			apiResult.setSuccess(true);
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} catch (AuthException e) {
			exception = e;
			e.printStackTrace();
		} catch (PermissionDeniedException e) {
			exception = e;
			e.printStackTrace();
		} catch (NotFoundException e) {
			exception = e;
			e.printStackTrace();
		} catch (BadRequestException e) {
			exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}
		// Callers learn of a failure only through isSuccess staying false and the stored
		// exception.
		if (exception != null)
			apiResult.setException(exception);
		return apiResult;
	}

	/**
	 * 取得資料內容
	 * 
	 * @param id
	 *            : 資料內容 id
	 * @return
	 */
	public APIContentResult getContentDetail(String id) {
		// Fetches one content record by id from /api/content/{id} and parses it into a single
		// Content object.
		APIClient apiClient = new APIClient(context);
		APIContentResult apiResult = new APIContentResult();
		apiResult.setAction(APIContentResult.ACTION.CONTENTDETAIL);
		Exception exception = null;
		String act = APIContentResult.ACTION.CONTENTDETAIL.toString();
		try {
			AuthClient authClient = new AuthClient(context, params.getFirst(), params.getSecond(), params.getThird(),
					params.getFourth());
			AccessToken accessToken = authClient.getAccessToken();
			if (accessToken == null) {
				apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", "accessToken = null");
				throw new Exception("accessToken = null");
			}
			// The base URL is concatenated into the format pattern itself, so it must not contain
			// a percent sign; the id fills %s, and a null id yields the text "null".
			HttpGet httpGet = HttpClientUtils.createGet(
					(String.format(params.getFirst() + "/api/content/%s", id)), buildAuthHeaders(accessToken), null);
			HttpResponse response = HttpClientUtils.createHttpClient().execute(httpGet);
			int statuseCode = response.getStatusLine().getStatusCode();
			String message = "";
			// Unlike the list stage of fetchPlans, a 400 here raises a plain Exception rather than
			// BadRequestException.
			switch (statuseCode) {
				case 200:
					String contentDetailContent = EntityUtils.toString(response.getEntity());
					// Log
					message = buildLogMessage(statuseCode, act, contentDetailContent);
					apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
					// parseContentDetail returns null when the body is not a JSON object; success
					// is set either way.
					Content content = parseContentDetail(contentDetailContent);
					apiResult.setData(content);
					apiResult.setSuccess(true);
					break;
				case 400:
					message = buildLogMessage(statuseCode, act, id);
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new Exception();
				case 401:
					// Log
					message = buildLogMessage(statuseCode, act, id);
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new ClientCredentialException();
				case 403:
					// Log
					message = buildLogMessage(statuseCode, act, id);
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new PermissionDeniedException();
				case 404:
					// Log
					message = buildLogMessage(statuseCode, act, id);
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new NotFoundException();
				default:
					if (statuseCode >= 500) {
						// Log
						message = buildLogMessage(statuseCode, act, id);
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new IOException();
					} else {
						message = buildLogMessage(statuseCode, act, id);
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new Exception();
					}
			}
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} catch (AuthException e) {
			exception = e;
			e.printStackTrace();
		} catch (PermissionDeniedException e) {
			exception = e;
			e.printStackTrace();
		} catch (NotFoundException e) {
			exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}
		if (exception != null)
			apiResult.setException(exception);
		return apiResult;
	}

	/**
	 * search content(影片、音樂)
	 * 
	 * @param companyGuid
	 *            : 公司 guid
	 * @param name
	 *            : 影片、音樂名稱
	 * @param type
	 *            : 類型 ex.music,video
	 * @param packageFilter
	 *            : 套餐過濾 String or List<String>
	 * @param offset
	 *            : <0 為無指定
	 * @param length
	 *            : <0 為無指定
	 * 
	 * @return
	 */
	public APIContentResult searchContent(String companyGuid, String name, String type, Object packageFilter,
			int offset, int length, IdentityHashMap<String, String> moreurlparams) {
		// Queries /api/{companyGuid}/content with optional filters and paging; the parsed list and
		// the server's total are written onto apiResult.
		APIClient apiClient = new APIClient(context);
		APIContentResult apiResult = new APIContentResult();
		apiResult.setAction(APIContentResult.ACTION.SEARCHCONTENT);
		// IdentityHashMap compares keys by reference, so every new String key is a separate entry
		// even when the text repeats. The package list ["p1","p2"] therefore produces two
		// "package" entries, not one.
		IdentityHashMap<String, String> params_map = new IdentityHashMap<String, String>();
		Exception exception = null;
		String act = APIContentResult.ACTION.SEARCHCONTENT.toString();
		try {
			AuthClient authClient = new AuthClient(context, params.getFirst(), params.getSecond(), params.getThird(),
					params.getFourth());
			AccessToken accessToken = authClient.getAccessToken();
			if (accessToken == null) {
				apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", "accessToken = null");
				throw new Exception("accessToken = null");
			}
			if (name != null)
				params_map.put(new String("name"), name);
			if (type != null)
				params_map.put(new String("type"), type);
			if (packageFilter != null) {
				// Any other packageFilter type, such as an array or a number, is ignored, and the
				// request goes out without a package filter.
				if (packageFilter instanceof List) {
					// The unchecked cast succeeds for any List. A non-String element fails inside
					// the loop, the inner catch prints it, and the ids added before that element
					// are still sent.
					try {
						@SuppressWarnings("unchecked")
						List<String> packageIds = (List<String>) packageFilter;
						// distinct key instances so every package id is kept
						for (String id : packageIds) {
							params_map.put(new String("package"), String.valueOf(id));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (packageFilter instanceof String) {
					params_map.put(new String("package"), (String) packageFilter);
				}
			}
			// Negative values mean "not specified" and are left out; zero is sent, so offset 0
			// becomes offset=0 while -1 adds nothing.
			if (offset > -1)
				params_map.put(new String("offset"), String.valueOf(offset));
			if (length > -1)
				params_map.put(new String("length"), String.valueOf(length));

			// Extra keys are copied into new String instances, so a caller key such as "name" sits
			// alongside the built-in one instead of replacing it.
			if (moreurlparams != null) {
				for (Map.Entry<String, String> entry : moreurlparams.entrySet()) {
					params_map.put(new String(entry.getKey()), entry.getValue());
				}
			}
			// companyGuid fills the path segment; a null guid becomes the text "null" through
			// String.format.
			HttpGet httpGet = HttpClientUtils.createGet(
					(params.getFirst() + String.format("/api/%s/content", companyGuid)), buildAuthHeaders(accessToken),
					params_map);
			HttpResponse response = HttpClientUtils.createHttpClient().execute(httpGet);
			int statuseCode = response.getStatusLine().getStatusCode();
			String message = "";
			switch (statuseCode) {
				case 200:
					String contentListContent = EntityUtils.toString(response.getEntity());
					// Log
					message = buildLogMessage(statuseCode, act, contentListContent);
					apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
					// parseContentList writes data and total directly into apiResult, so its
					// return value is not needed here. A JSON error inside it still leaves success
					// set to true.
					parseContentList(contentListContent, apiResult);
					apiResult.setSuccess(true);
					break;
				case 400:
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new Exception();
				case 401:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new ClientCredentialException();
				case 403:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new PermissionDeniedException();
				case 404:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new NotFoundException();
				default:
					if (statuseCode >= 500) {
						// Log
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new IOException();
					} else {
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new Exception();
					}
			}
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} catch (AuthException e) {
			exception = e;
			e.printStackTrace();
		} catch (PermissionDeniedException e) {
			exception = e;
			e.printStackTrace();
		} catch (NotFoundException e) {
			exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}
		if (exception != null)
			apiResult.setException(exception);
		return apiResult;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	public APIContentResult redeemPrepaidCard(String prepaidCardNumber) {
		APIClient apiClient = new APIClient(context);
		APIContentResult apiResult = new APIContentResult();
		apiResult.setAction(APIContentResult.ACTION.PREPAIDCARD);
		Exception exception = null;
		String act = APIContentResult.ACTION.PREPAIDCARD.toString();
		try {
			AuthClient authClient = new AuthClient(context, params.getFirst(), params.getSecond(), params.getThird(),
					params.getFourth());
			AccessToken accessToken = authClient.getAccessToken();
			if (accessToken == null) {
				apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", "accessToken = null");
				throw new Exception("accessToken = null");
			}
			Map<String, String> params_map = new HashMap<String, String>();
			params_map.put("number", prepaidCardNumber);
			// buildAuthHeaders returns a new map on each call, so adding the form content type,
			// client id and client key here affects only this request.
			Map<String, String> headers = buildAuthHeaders(accessToken);
			headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			headers.put("client", params.getSecond());
			headers.put("client-key", authClient.getKey());
			HttpPost httpPost = HttpClientUtils.createPost((params.getFirst() + "/user/prepaidcard"),
					headers, params_map);
			HttpResponse response = HttpClientUtils.createHttpClient().execute(httpPost);
			int statuseCode = response.getStatusLine().getStatusCode();
			String message = "";
			switch (statuseCode) {
				case 200:
					String contentListContent = EntityUtils.toString(response.getEntity());
					// Log
					message = buildLogMessage(statuseCode, act, contentListContent);
					apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", message);
					// The body is returned unparsed as a String.
					apiResult.setData(contentListContent);
					apiResult.setSuccess(true);
					break;
				case 400:
					// Only the 400 case logs the response body, so the server's explanation for a
					// rejected card ends up in the log; the other error codes log an empty result.
					message = buildLogMessage(statuseCode, act, EntityUtils.toString(response.getEntity()));
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new Exception();
				case 401:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new ClientCredentialException();
				case 403:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new PermissionDeniedException();
				case 404:
					// Log
					message = buildLogMessage(statuseCode, act, "");
					apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
					throw new NotFoundException();
				default:
					if (statuseCode >= 500) {
						// Log
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new IOException();
					} else {
						message = buildLogMessage(statuseCode, act, "");
						apiClient.log(APIClient.LOGTYPE.ERROR, "ContentAPI", message);
						throw new Exception();
					}
			}
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} catch (AuthException e) {
			exception = e;
			e.printStackTrace();
		} catch (PermissionDeniedException e) {
			exception = e;
			e.printStackTrace();
		} catch (NotFoundException e) {
			exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}
		if (exception != null)
			apiResult.setException(exception);
		return apiResult;
	}

	/**
	 * 解析使用者方案列表 json, 只擷取valid =true的方案
	 * 
	 * @param json
	 * @return
	 */
	public static List<Plan> parsePlans(String json) {
		// Shorthand for parsePlanList with filtering on. fetchPlans uses it for the /user/plan
		// body.
		return parsePlanList(json, true);
	}

	/**
	 * 解析使用者方案列表 json
	 * 
	 * @param json
	 * @param onlyValid
	 *            只擷取valid =true的方案
	 * @return
	 */
	public static List<Plan> parsePlanList(String json, boolean onlyValid) {
		// Builds Plan objects from the "data" array. Entries without a company object are always
		// skipped, and entries without valid=true are skipped when onlyValid is set.
		List<Plan> plans = new ArrayList<Plan>();
		try {
			JSONObject objResult = new JSONObject(json);
			JSONArray array = objResult.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject elementData = array.getJSONObject(i);
				if (onlyValid)
					if (!elementData.optBoolean("valid"))
						continue;
				Plan plan = new Plan();
				plan.setId(elementData.optString("id"));
				plan.setStatus(elementData.optString("status"));
				plan.setValid(elementData.optBoolean("valid"));
				JSONObject jsonComponey = elementData.optJSONObject("company");
				// The plan is added to the list before its remaining fields are filled; this is
				// correct because the list holds the same reference that the following lines
				// update.
				if (jsonComponey != null) {
					plan.setCompanyGuid(jsonComponey.optString("id"));
					plans.add(plan);
				} else
					continue;
				// Missing time fields read as 0 through optLong, and a missing prepaidCard reads
				// as an empty string through optString.
				plan.setAppliedTime(elementData.optLong("appliedTime"));
				plan.setCreatedTime(elementData.optLong("createdTime"));
				plan.setExpireTime(elementData.optLong("expireTime"));
				plan.setScheduledApplyTime(elementData.optLong("scheduledApplyTime"));
				plan.setPrepaidCard(elementData.optString("prepaidCard"));
				JSONObject objSpec = elementData.optJSONObject("spec");
				if (objSpec != null) {
					Plan.PlanSpec planSpec = new Plan.PlanSpec();
					planSpec.setType(objSpec.optString("type"));
					planSpec.setRule(objSpec.optString("rule"));
					plan.setPlanSpec(planSpec);
				}
				JSONObject objProductGroup = elementData.optJSONObject("productGroup");
				if (objProductGroup != null) {
					Plan.ProductGroup productGroup = new Plan.ProductGroup();
					productGroup.setId(objProductGroup.optInt("id"));
					productGroup.setName(objProductGroup.optString("name"));
					productGroup.setDescription(objProductGroup.optString("description"));
					plan.setProductGroup(productGroup);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return plans;
	}

	/**
	 * 解析由公司guid與方案id取得的方案 json
	 * 
	 * @param json
	 * @return
	 */
	private Plan parsePlan(String json) {
		// Parses the single-plan response, which also wraps its plan in a "data" array.
		Plan plan = null;
		try {
			JSONObject objResult = new JSONObject(json);
			JSONArray array = objResult.optJSONArray("data");
			// Each pass replaces plan, so with several elements only the last is returned.
			for (int i = 0; i < array.length(); i++) {
				JSONObject elementData = array.getJSONObject(i);
				plan = new Plan();
				plan.setId(elementData.optString("id"));
				plan.setName(elementData.optString("name"));
				plan.setDescription(elementData.optString("description"));
				JSONObject jsonComponey = elementData.optJSONObject("company");
				if (jsonComponey != null) {
					plan.setCompanyGuid(jsonComponey.optString("id"));
				}
				// contentPackage may be a single object or an array; parseApiPackages handles both
				// shapes.
				Object objContentPackage = elementData.opt("contentPackage");
				List<APIPackage> apiPackageList = parseApiPackages(objContentPackage);
				plan.setApiPackageList(apiPackageList);
				plan.setPrice(elementData.optInt("price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return plan;
	}

	/**
	 * Normalises contentPackage into a list: an object yields one package, an array yields one per
	 * element, and anything else, including null or a string, yields an empty list.
	 */
	private List<APIPackage> parseApiPackages(Object objContentPackage) {
		List<APIPackage> apiPackageList = new ArrayList<APIPackage>();
		if (objContentPackage instanceof JSONObject) {
			APIPackage apiPackage = new APIPackage();
			JSONObject jsonContentPackage = (JSONObject) objContentPackage;
			apiPackage.setId(jsonContentPackage.optString("id"));
			apiPackage.setName(jsonContentPackage.optString("name"));
			apiPackage.setDescription(jsonContentPackage.optString("description"));
			apiPackageList.add(apiPackage);
		} else if (objContentPackage instanceof JSONArray) {
			JSONArray arrJsonContentPackage = (JSONArray) objContentPackage;
			for (int j = 0; j < arrJsonContentPackage.length(); j++) {
				APIPackage apiPackage = new APIPackage();
				JSONObject jsonContentPackage = arrJsonContentPackage.optJSONObject(j);
				apiPackage.setId(jsonContentPackage.optString("id"));
				apiPackage.setName(jsonContentPackage.optString("name"));
				apiPackage.setDescription(jsonContentPackage.optString("description"));
				apiPackageList.add(apiPackage);
			}
		}
		return apiPackageList;
	}

	/**
	 * search content json -> Content List
	 * 
	 * @param json
	 * @return
	 */
	private APIContentResult parseContentList(String json, APIContentResult apiResult) {
		// Fills apiResult with the parsed list and total. On a JSONException neither is set, so
		// data stays as it was and total keeps its default of 0.
		List<Content> contentList = new ArrayList<Content>();
		try {
			JSONObject objResult = new JSONObject(json);
			JSONArray array = objResult.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				// An element that is not a JSON object makes parseContent return null, and that
				// null is still added to the list.
				Content content = parseContent(array.optJSONObject(i));
				contentList.add(content);
			}
			// Total
			int mTotalSize = objResult.optInt("total", -1);
			APIClient apiClient = new APIClient(context);
			apiClient.log(APIClient.LOGTYPE.INFORMATION, "ContentAPI", "mTotalSize:" + mTotalSize);
			apiResult.setTotal(mTotalSize);
			apiResult.setData(contentList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiResult;
	}

	/**
	 * content detail json -> Content
	 * 
	 * @param json
	 * @return
	 */
	private Content parseContentDetail(String json) {
		try {
			JSONObject jsonContent = new JSONObject(json);
			return parseContent(jsonContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps the fixed fields, the package and the item/media arrays, then turns every remaining
	 * top-level key into a Property.
	 */
	private Content parseContent(JSONObject jsonContent) {
		if (jsonContent == null)
			return null;
		Content content = null;
		try {
			content = new Content();
			content.setGuid(jsonContent.optString("id"));
			content.setName(jsonContent.optString("name"));
			content.setDescription(jsonContent.optString("description"));
			content.setImageURL(jsonContent.optString("image"));
			content.setType(jsonContent.optString("type"));
			// package
			JSONObject objPackage = jsonContent.optJSONObject("package");
			if (objPackage != null)
				content = applyPackageInfo(objPackage, content);
			// item / media
			JSONArray arrProperty_items = jsonContent.optJSONArray("item");
			// A missing "item" or "media" array gives an empty list, never null.
			content.setContentItemList(parseContentItems(arrProperty_items));

			JSONArray arrProperty_medias = jsonContent.optJSONArray("media");
			content.setMediaItemList(parseContentItems(arrProperty_medias));

			// every other key becomes a property
			Iterator<String> jsonKeys = jsonContent.keys();
			while (jsonKeys.hasNext()) {
				String key = jsonKeys.next();
				// Case is ignored, so "ID" or "Name" are also excluded. "company" is excluded even
				// though this method never reads it.
				if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("name") || key.equalsIgnoreCase("description")
						|| key.equalsIgnoreCase("image") || key.equalsIgnoreCase("type")
						|| key.equalsIgnoreCase("company") || key.equalsIgnoreCase("package")
						|| key.equalsIgnoreCase("item") || key.equalsIgnoreCase("media"))
					continue;
				// A value that is neither an object nor an array, such as a plain string, still
				// creates a Property, but with an empty item list.
				Object value = jsonContent.get(key);
				Content.Property property = new Content.Property();
				List<Content.Property.PropertyItem> listItem = new ArrayList<Content.Property.PropertyItem>();
				if (value instanceof JSONObject) {
					JSONObject elementData = (JSONObject) value;
					Content.Property.PropertyItem item = new Content.Property.PropertyItem();
					item.setExtra(elementData.optString("extra"));
					item.setValue(elementData.optString("value"));
					listItem.add(item);
				}
				if (value instanceof JSONArray) {
					JSONArray jsonArrItem = (JSONArray) value;
					for (int i = 0; i < jsonArrItem.length(); i++) {
						JSONObject elementData = jsonArrItem.optJSONObject(i);
						Content.Property.PropertyItem item = new Content.Property.PropertyItem();
						item.setExtra(elementData.optString("extra"));
						item.setValue(elementData.optString("value"));
						listItem.add(item);
					}
				}
				property.setPropertyItemList(listItem);
				// The map is created on the first extra key and reused for later keys. With no
				// extra keys this method never sets a property map.
				Map<String, Content.Property> propertyMap = null;
				if (content.getPropertyMap() != null)
					propertyMap = content.getPropertyMap();
				else
					propertyMap = new HashMap<String, Content.Property>();
				propertyMap.put(key, property);
				content.setPropertyMap(propertyMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Apply package info to Content
	 * 
	 * @param objPackage
	 * @param ct
	 * @return
	 */
	private Content applyPackageInfo(JSONObject objPackage, Content ct) {
		// Only the package id and name are copied; other package fields are ignored.
		ct.setPackageId(objPackage.optString("id"));
		ct.setPackageName(objPackage.optString("name"));
		return ct;
	}

	/**
	 * item / media json array -> ContentItem list
	 * 
	 * @param array
	 * @return
	 */
	private List<ContentItem> parseContentItems(JSONArray array) {
		// Both the "item" and "media" arrays go through this method, and each element keeps only
		// its id, name, type and url.
		List<ContentItem> lists = new ArrayList<ContentItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject elementData = array.optJSONObject(i);
				ContentItem cItem = new ContentItem();
				cItem.setId(elementData.optString("id"));
				cItem.setName(elementData.optString("name"));
				cItem.setType(elementData.optString("type"));
				cItem.setUrl(elementData.optString("url"));
				lists.add(cItem);
			}
		}
		return lists;
	}

	private String buildLogMessage(int statuseCode, String act, String result) {
		// For example, (404, "CONTENTDETAIL", "abc") gives "statuseCode = 404 , act =
		// CONTENTDETAIL , result: abc".
		return String.format("statuseCode = %d , act = %s , result: %s", statuseCode, act, result);
	}

	/**
	 * For a token whose value is xyz, the header becomes "Authorization: Bearer xyz". The map is
	 * new on each call, so callers may add entries to it.
	 */
	private Map<String, String> buildAuthHeaders(AccessToken accessToken) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + accessToken.getToken());
		return headers;
	}

	/**
	 * Outcome holder for every network method. data is a Map<String,String> for fetchPlans, a
	 * Content for getContentDetail, a List<Content> for searchContent and a String for
	 * redeemPrepaidCard.
	 */
	public static class APIContentResult {
		private boolean success;
		private Object data;
		private ACTION action;
		/**
		 * This class sets only INITUSERINFO, CONTENTDETAIL, SEARCHCONTENT and PREPAIDCARD; the
		 * other constants are not assigned anywhere in the code shown.
		 */
		public static enum ACTION {
			INITUSERINFO, // 使用者登入
			COMPANY, // 公司帳號資料
			SEARCHCONTENT, // 資料內容搜尋
			CONTENTLIST, // 取得資料內容列表
			CONTENTDETAIL, // 取得資料內容
			CONTENTURL, // 資料內容播放 URL
			CONTENTFINALURL, // 直接取得資料內容播放URL
			PROPERTY, // 取得property
			USERPLAN, // 使用者訂閱計劃列表
			USERDETAIL, // 使用者資料
			PLANBYID, // 公司帳戶訂閱計劃 By ID
			PREPAIDCARD, // 儲值
			ORDERLIST,// 使用者的訂單
		}

		private Exception exception;
		/**
		 * Set only by parseContentList; every other action leaves it at the int default of 0.
		 */
		private int total;

		public APIContentResult() {
			super();
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public void setAction(ACTION action) {
			this.action = action;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}
