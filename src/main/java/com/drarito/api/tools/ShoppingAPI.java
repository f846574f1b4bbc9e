package com.drarito.api.tools;

public class ShoppingAPI {

    public static class APIILCResult{
        /**
         * Tags for which shopping call a result came from, one per value.
         */
        public enum ACTION {
            PROPERTY,
            PRODUCTDISCOUNT,     //取得商品促銷
            GETTOKEN,     //取得token
            SEARCH,     //搜尋商品畫面
            PRODUCTDETAIL,     //商品詳細資訊
            ORDERLIST,     //取得訂單清單
            ORDERCONTENT,     //取得訂單內容
            ORDERSTATUSTIMETABLE,     //取得訂單狀態時間表
            ORDERADD,     //新增訂單
            ORDERMODIFY,     //編輯訂單
            ORDERDELETE,     //刪除訂單
            ORDERCHECKOUT,     //訂單結帳
            COMPANYDETAIL,     //取得店家詳細資訊
            ORDERPAYMENT,     //修改付款方式
            ORDERLOGISTICS,     //修改物流
            ORDERPAY,     //進行付款
            ORDERPAYOTP,     //行動支付驗證碼
            ORDERREFUNDAPPLY,     //退貨申請
            ORDERREFUNDRECORD,     //查詢退貨記錄
            ORDERREFUNDDETAIL,     //取得退貨詳細資料
            ORDERREFUNDCANCEL,     //取消退貨申請
            ORDERREMOVEPAYMENTLOCKING //解除付款鎖定
        }

    }

    /**
     * Constant names are lowercase, so name() yields "facebook", "google" or "skyking". Renaming a
     * constant changes that text.
     */
    public enum GRANT_TYPE{
        facebook,
        google,
        skyking
    }

}
