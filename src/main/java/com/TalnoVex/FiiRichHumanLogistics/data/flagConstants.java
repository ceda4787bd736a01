/*
 * Defines plain int codes, grouped by screen under short Chinese headings: staff scanning,
 * applications, field card list, signature, work dynamics, goods tracking, visitors, face
 * punching, questions, temperature screens and two permission requests. The values carry no
 * behaviour of their own. When adding a code, keep it from colliding with any other code checked
 * in the same place.
 */
package com.TalnoVex.FiiRichHumanLogistics.data;

/**
 * Codes rise in steps of one from 0x000 to 0x028, that is 0 to 40, with 0x01B used twice. The two
 * permission codes jump to 0x064 and 0x065, which are 100 and 101.
 */
public class flagConstants {
    //员工列表
    public static final int Scanner_Staff_In_Organization = 0x000;
    public static final int Scanner_Organization_Add_Staff = 0x001;
    public static final int Scanner_Organization_Add_Organization = 0x002;
    //申领
    public static final int ADD_FILE_PICTURE = 0x003;
    public static final int ADD_CAMERA_PICTURE = 0x004;
    public static final int ADD_FILE_FILE = 0x005;
    //申领列表
    public static final int FieldCard_List_Refresh = 0x006;
    public static final int FieldCard_Application_AddManager = 0x007;
    public static final int FieldCard_List_Content_Punch = 0x008;
    public static final int FieldCard_List_Item_Punched = 0x009;
    //签名
    public static final int Signature_FieldCard_Sign = 0x00A;
    public static final int Signature_NoBack = 0x00B;
    //工作动态
    public static final int WorkDynamics_Refresh = 0x00C;
    public static final int ADDWorkDynamics_Apply_Scanner = 0x00D;
    public static final int ADDWorkDynamics_Open_ExternalStore = 0x00E;
    public static final int ADDWorkDynamics_Get_WhoSeeInfo = 0x00F;
    /**
     * An uppercase 0X is the same hex prefix as 0x, so this is 16, following 0x00F, which is 15.
     */
    public static final int ADDWorkDynamics_Get_LocationInfo = 0X010;
    public static final int ADDWorkDynamics_Get_LocationMapInfo = 0x011;
    public static final int ADDWorkDynamics_GetGoodsInfo = 0x012;
    public static final int WorkSynamics_Mine_Delete = 0x013;
    //物品信息
    public static final int GoodsTrack_Refresh = 0x014;
    public static final int GoodsTrack_Filter = 0x015;
    public static final int GoodsTrack_Bind_Scanner_GoodsCode = 0x016;
    public static final int GoodsTrack_Bind_Scanner_EtagCode = 0x017;
    //物品详情
    public static final int GoodsTrack_Detail_Refresh = 0x018;
    //下载AC
    public static final int DownLoadPicture = 0x019;
    //异常处理
    public static final int AbnormalNotice_Refresh = 0x01A;
    //离职 出岗
    public static final int FieldCard_Application_AddLocation = 0x01B;
    //扫码查询访客
    public static final int Scanner_Visitor_Search_ApplicationCode = 0x01B;
    /**
     * 0x01C is 28. The ApplicationCode constant just above reuses 0x01B, 27, the value of
     * FieldCard_Application_AddLocation. Code branching on the value can't tell those two apart,
     * and one switch can't list both as case labels.
     */
    public static final int Scanner_Visitor_Search_ETagCode = 0x01C;
    //访客详情
    public static final int Visitor_Add_Company = 0x01D;
    public static final int Visitor_Add_VisitorList = 0x01E;
    public static final int Visitor_Edit_VisitorList = 0x01F;
    //刷脸
    public static final int Footprint_Punch = 0x020;
    public static final int Face_search = 0x021;
    public static final int Face_Add_Camera = 0x022;
    public static final int GoodsTrack_Detail_Update_Manager = 0x023;
    public static final int GoodsTrack_Detail_Update_Keeper = 0x024;
    //问题详情
    public static final int Question_Refresh = 0x025;
    public static final int Question_Choose = 0x026;
    //应用管控 测温页面
    public static final int Scanner_Temperature_Search = 0x027;
    //应用管控 测温记录页面
    public static final int Scanner_Temperature_Search_Left = 0x028;
    //扫描(二维码) 权限
    public static final int PERMISSION_QRCODE_SCANNER = 0x064;
    //拍照 权限
    public static final int PERMISSION_TAKE_PICTURE = 0x065;
}
