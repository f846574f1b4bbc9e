package com.drarito.api.tools;

public class APItwtv {

    public static class APItwtvResult{
        /**
         * Tags for which account call a result came from, one per value.
         */
        public enum ACTION {
            REGISTER,  //註冊
            LOGIN, //登入
            USERINFO, //取得個人資訊
            MODIFYUSERINFO, //修改個人資訊
            MODIFYPASSWORD, //修改個人密碼
            WALLET, //取得個人U點資訊
            CHANNEL, //取得個人Channel資訊
            SYSTEMCHANNELKEY, //取得系統預設個人Channel資訊
            FORGOTVERIFY, //忘記密碼驗證
            FORGOTCHANGE //忘記密碼進行修改
        }
    }

}
