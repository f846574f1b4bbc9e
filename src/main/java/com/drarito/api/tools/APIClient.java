/*
 * Persists plan and package metadata in the private "apiClient" SharedPreferences file, under keys
 * built from the ids. This lets a package id later be resolved to its plan, status, name and
 * price. savePlan writes the plan's own keys and then copies plan details onto each package in the
 * plan; getPlanPrice relies on those copies to go from package id to plan id to price. The same
 * file also stores a content-package map as a JSON array, a user plan text, and the switch_logcat
 * flag that gates log. Each write uses commit, so it is written synchronously.
 */
package com.drarito.api.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarito.api.data.APIPackage;
import com.drarito.api.data.Plan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIClient {

    /**
     * Used only to open the shared preferences file, and the Context passed in is kept for the
     * object's lifetime.
     */
    private Context context;

    /**
     * Severity levels, each of which log maps onto the matching android.util.Log method.
     */
    public enum LOGTYPE {
        INFORMATION, //資訊
        DEBUG, //除錯用
        ERROR,
        WARM,
    }

    public APIClient(Context context) {
        this.context = context;
    }

    /**
     * ========================================  Package  ========================================
     */

    public void savePackageStatus(String packageId, String status) {
        // Keys follow a fixed pattern: for package id "42" this writes "PackageIdIs.42.StatusIs".
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PackageIdIs.%s.StatusIs", packageId), status).commit();
    }

    public String getPackageStatus(String packageId) {
        // Returns null when no status has been saved for this package.
        return context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).getString(String.format("PackageIdIs.%s.StatusIs", packageId), null);
    }

    public void savePackageCompany(String packageId, String companyGuid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PackageIdIs.%s.CompanyIs", packageId), companyGuid).commit();
    }

    public void savePackageName(String packageId, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PackageIdIs.%s.PackageNameIs", packageId), name).commit();
    }

    /**
     * ========================================  Plan  ========================================
     */

    public void savePlan(Plan plan){
        // Plan-level keys are written first, keyed by the plan id.
        savePlanName(plan.getId(), plan.getName());
        savePlanCompany(plan.getId(), plan.getCompanyGuid());
        savePlanStatus(plan.getId(), plan.getStatus());

        // The package list must be non-null, because the loop below iterates it directly.
        List<APIPackage> apiPackageList = plan.getApiPackageList();
        int price = plan.getPrice();
        savePlanPrice(plan.getId(), price);
        for(APIPackage apip : apiPackageList){
            // Each package gets the plan's status, id, name and company copied onto its own keys.
            // The package-to-plan id link written here is what getPlanPrice follows later.
            savePackageStatus(apip.getId(), plan.getStatus());
            savePackagePlanId(apip.getId(), plan.getId());
            savePackagePlanName(apip.getId(), plan.getName());
            savePackageName(apip.getId(), apip.getName());
            savePackageCompany(apip.getId(), plan.getCompanyGuid());
        }
    }

    public void savePlanPrice(String planId, int price) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(String.format("PlanIdIs.%s.PlanPriceIs", planId), price).commit();
    }

    /**
     * Takes a package id, not a plan id: it looks up the package's plan id and then that plan's
     * price. For example, after savePlan for plan "A" priced 100 that contains package "p1",
     * getPlanPrice("p1") returns 100. An unknown package, or a plan with no stored price, returns
     * -1.
     */
    public int getPlanPrice(String packageId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        String planId = getPackagePlanId(packageId);
        return planId == null ? -1 : sharedPreferences.getInt(String.format("PlanIdIs.%s.PlanPriceIs", planId), -1);
    }

    public void savePackagePlanName(String packageId, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PackageIdIs.%s.PlanNameIs", packageId), name).commit();
    }

    public void savePlanName(String planId, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PlanIdIs.%s.PlanNameIs", planId), name).commit();
    }

    public void savePlanCompany(String planId, String companyGuid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PlanIdIs.%s.CompanyIs", planId), companyGuid).commit();
    }

    public void savePlanStatus(String planId, String status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PlanIdIs.%s.StatusIs", planId), status).commit();
    }

    public void savePackagePlanId(String packageId, String planId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.format("PackageIdIs.%s.PlanIdIs", packageId), planId).commit();
    }

    public String getPackagePlanId(String packageId) {
        return context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).getString(String.format("PackageIdIs.%s.PlanIdIs", packageId), null);
    }

    public void saveUserContentPackageMap(HashMap<String, String> map) {
        if (map != null && map.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // HashMap iteration order is unspecified, so the order of elements in the stored array
            // can vary.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("contentPackageId", entry.getKey());
                    jsonObject.put("companyId", entry.getValue());
                    jsonArray.put(jsonObject);
                    // The preference is rewritten on each iteration with the array built so far.
                    // After the last entry it holds every pair, each stored as an object with
                    // contentPackageId and companyId fields.
                    context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).edit().putString("userContentPackageIdMap", jsonArray.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null or empty map stores null, which SharedPreferences treats as removing the key,
            // so getUserContentPackageMap then returns null.
            context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).edit().putString("userContentPackageIdMap", null).commit();
        }
    }

    public void saveUserPlanText(String text) {
        context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).edit().putString("USER_PLAN_TEXT", text).commit();
    }

    public String getUserPlanText() {
        return context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).getString("USER_PLAN_TEXT", null);
    }

    /**
     * Returns null when nothing is stored, when the stored array is empty, or when the text fails
     * to parse as JSON. Array elements that are not objects are skipped, and a repeated
     * contentPackageId keeps the last companyId read.
     */
    public HashMap<String, String> getUserContentPackageMap() {
        String value = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE).getString("userContentPackageIdMap", null);
        if (value != null && value.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                if (jsonArray.length() > 0) {
                    HashMap<String, String> userContentPackageIdMap = new HashMap<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String contentPackageId = jsonObject.optString("contentPackageId");
                            String companyId = jsonObject.optString("companyId");
                            if (contentPackageId != null && companyId != null) {
                                userContentPackageIdMap.put(contentPackageId, companyId);
                            }
                        }
                    }
                    return userContentPackageIdMap;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes to Logcat only when the boolean preference switch_logcat in the same file is true. It
     * defaults to false, so nothing is logged until something sets it. Each type goes to its
     * matching Log level, with DEBUG as the fallback.
     */
    public void log(LOGTYPE type, String tag, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apiClient", Context.MODE_PRIVATE);
        boolean isLog = sharedPreferences.getBoolean("switch_logcat", false);

        if (isLog) {
            switch (type) {
                case DEBUG:
                    Log.d(tag, message);
                    break;
                case ERROR:
                    Log.e(tag, message);
                    break;
                case INFORMATION:
                    Log.i(tag, message);
                    break;
                case WARM:
                    Log.w(tag, message);
                    break;
                default:
                    Log.d(tag, message);
                    break;
            }
        }


    }
}
