/*
 * Holds a plan as plain fields, each with a getter and setter. Which fields carry values depends
 * on the answer the plan was parsed from; the rest keep Java's defaults of null, false and 0.
 * description, PlanSpec.type and ProductGroup.description have setters only.
 */
package com.drarito.api.data;

import java.util.List;

/**
 * A subscription plan, filled either from the user plan list (times, spec, product group) or from
 * the single-plan answer (name, packages, price). Times are epoch milliseconds.
 */
public class Plan {

    private String id;
    private String name;
    private String description;
    private String status;
    /**
     * ContentAPI.parsePlans keeps only plans with this flag set that also name a company, as
     * AccountTest checks with three sample plans.
     */
    private boolean valid;
    /**
     * Taken from the plan's company. Plans without a company are dropped by parsePlans.
     */
    private String companyGuid;
    /**
     * When the plan took effect. The order list shows it as dd/MM/yyyy on the card's row.
     */
    private long appliedTime;
    private long createdTime;
    /**
     * End of the plan. A monthly card redeemed during a running plan ends one calendar month after
     * the running plan's expireTime.
     */
    private long expireTime;
    /**
     * For a plan waiting its turn, this is the moment it takes over; AccountTest expects it to
     * equal the running plan's expireTime.
     */
    private long scheduledApplyTime;
    /**
     * The number of the card redeemed for this plan; the order list shows it on each card row.
     */
    private String prepaidCard;
    private PlanSpec planSpec;
    private ProductGroup productGroup;
    /**
     * Filled from the single-plan answer; each entry names one package the plan unlocks.
     */
    private List<APIPackage> apiPackageList;
    /**
     * A whole-number price; no currency or unit is kept with it.
     */
    private int price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    public long getAppliedTime() {
        return appliedTime;
    }

    public void setAppliedTime(long appliedTime) {
        this.appliedTime = appliedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getScheduledApplyTime() {
        return scheduledApplyTime;
    }

    public void setScheduledApplyTime(long scheduledApplyTime) {
        this.scheduledApplyTime = scheduledApplyTime;
    }

    public String getPrepaidCard() {
        return prepaidCard;
    }

    public void setPrepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
    }

    public PlanSpec getPlanSpec() {
        return planSpec;
    }

    public void setPlanSpec(PlanSpec planSpec) {
        this.planSpec = planSpec;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(ProductGroup productGroup) {
        this.productGroup = productGroup;
    }

    public List<APIPackage> getApiPackageList() {
        return apiPackageList;
    }

    public void setApiPackageList(List<APIPackage> apiPackageList) {
        this.apiPackageList = apiPackageList;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * The plan's spec. rule is the plan length as "years:months:days"; callers read it as
     * either duration or period.
     */
    public static class PlanSpec {

        private String type;
        private String rule;

        public void setType(String type) {
            this.type = type;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        /**
         * Example: a yearly plan gives "1:0:0", which AccountTest reads through getDuration.
         */
        public String getDuration() {
            return rule;
        }

        /**
         * Returns the same rule string as getDuration.
         */
        public String getPeriod() {
            return rule;
        }
    }

    /**
     * The product group the plan belongs to. In AccountTest the basic plan's group is named 基本頻道,
     * and the order list has one row per group.
     */
    public static class ProductGroup {

        private int id;
        private String name;
        private String description;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
