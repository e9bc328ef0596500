package com.quavivan.glue.protocol;

/**
 * Key strings used in role and product JSON. Their values must match exactly, including case,
 * because styles differ: "serverID", "role_id", "MITALIO_APPID".
 */
public interface Fields {
    //profile info
    String kRoleId = "role_id";
    String kRoleName =  "role_name";
    String kRoleLevel = "role_level";
    String kServerId = "serverID";
    String kServerName = "serverName";
    String kMitalioUSERID = "MITALIO_USERID";
    String kMitalioSDKURL = "MITALIO_SDKURL";
    String kMitalioAPPID = "MITALIO_APPID";
    String kMitalioAPPKEY = "MITALIO_APPKEY";
    String kMitalioOPID = "MITALIO_OPID";
    String kMitalioSDKID = "MITALIO_SDKID";

    //extend profile info
    String kRoleBalance = "playerBalance";
    String kRoleVip = "vipLevel";
    String kRoleTimestamp = "createRoleTime";
    String kRoleCorpsId = "corpsId";
    String kRoleCorpsName = "corps";
    String kRolePower = "rolePower";
    String kRoleGender = "gender";
    String kRoleProfession = "profession";

    String kRoleProfessionId = "professionId";
    String kRoleCorpsMemberId = "corpsInsideId";
    String kRoleCorpsMemberName = "corpsInsideName";
    String kRoleData = "userData";
    String kRoleFriends = "friendlist";

    String kPlayerId = "playerID";
    String kPayRatio = "PayRatio";
    String kStoreType = "storeType";

    //product info
    String kGoodsId = "storeID";
    String kGoodsName = "name";
    String kGoodsCost = "payNum";
    String kGoodsCount = "count";
}
