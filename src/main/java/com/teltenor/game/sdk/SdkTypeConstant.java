/*
 * Integer codes, one per SDK type, held as public constants with no methods. Two codes are 0 and
 * 1, and the rest lie between 1001 and 1104. Among the 98 constants, SdkType_CnMobi and
 * SdkType_xunlei share 1090, so there are 97 distinct values and a code alone cannot tell those
 * two apart.
 */
package com.teltenor.game.sdk;

public class SdkTypeConstant {

    /**
     * These are the only two codes below 1001, so they never collide with the four-digit block
     * that follows.
     */
    public static final int SdkType_Self = 0;
    public static final int SdkType_gcself = 1;

    /**
     * The four-digit block starts here at 1001 and runs consecutively to 1008. The numbers 1009
     * through 1015 are not assigned anywhere in this class.
     */
    public static final int SdkType_UC = 1001;
    public static final int SdkType_Nd91 = 1002;
    public static final int SdkType_MM = 1003;
    public static final int SdkType_MI = 1004;
    public static final int SdkType_360 = 1005;
    public static final int SdkType_DL = 1006;
    public static final int SdkType_DGC = 1007;
    public static final int SdkType_LW = 1008;
    public static final int SdkType_AnZhi = 1016;
    /**
     * 1018 and 1019 are skipped, so the next code after 1017 is 1020.
     */
    public static final int SdkType_3K = 1017;
    public static final int SdkType_BaoRuan = 1020;
    public static final int SdkType_CW = 1021;
    public static final int SdkType_NDuo = 1022;
    public static final int SdkType_Cooguo = 1023;
    public static final int SdkType_Skymobi = 1024;
    public static final int SdkType_DJ = 1025;
    public static final int SdkType_Yeahyoo = 1026;
    public static final int SdkType_MI2 = 1027;
    public static final int SdkType_MM2 = 1028;
    public static final int SdkType_GFan = 1029;
    public static final int SdkType_Kugou = 1030;
    public static final int SdkType_DJ2 = 1031;
    public static final int SdkType_Chw = 1032;
    public static final int SdkType_91zs = 1033;
    public static final int SdkType_UC2 = 1034;
    public static final int SdkType_dl2 = 1035;
    public static final int SdkType_gcqh = 1036;
    public static final int SdkType_gcmi = 1037;
    public static final int SdkType_gcwdj = 1038;
    public static final int SdkType_gcdl = 1039;
    public static final int SdkType_gcoppo = 1040;
    public static final int SdkType_gcaz = 1041;
    public static final int SdkType_gcuc = 1042;
    public static final int SdkType_Yxd = 1043;
    public static final int SdkType_gcdk = 1044;
    /**
     * Declaration order is not numeric order here: 1049 comes before 1046, 1045, 1047, 1048 and
     * 1050, so reading down the lines does not reveal the next free code.
     */
    public static final int SdkType_yyuc = 1049;
    public static final int SdkType_lenovo = 1046;
    public static final int SdkType_amigo = 1045;
    public static final int SdkType_yaya = 1047;
    public static final int SdkType_3g = 1048;
    public static final int SdkType_360s = 1050;
    /**
     * Here 1052 is declared before 1051.
     */
    public static final int SdkType_yx = 1052;
    public static final int SdkType_fhw = 1051;
    public static final int SdkType_cy = 1053;
    public static final int SdkType_ppw = 1054;
    public static final int SdkType_js = 1055;
    public static final int SdkType_js2 = 1056;
    public static final int SdkType_wn = 1057;
    public static final int SdkType_rg = 1058;
    public static final int SdkType_gc91zs = 1059;
    public static final int SdkType_lwzd = 1060;
    public static final int SdkType_kbkw = 1061;
    public static final int SdkType_91dj = 1062;
    public static final int SdkType_37wan = 1063;
    /**
     * SdkType_CnMobi holds 1090 although it sits between 1063 and 1064. SdkType_xunlei, further
     * down, has the same value, so both cannot be case labels in one switch statement.
     */
    public static final int SdkType_CnMobi = 1090;
    public static final int SdkType_cooguonew = 1064;
    public static final int SdkType_huawei = 1065;
    public static final int SdkType_gome = 1066;
    public static final int SdkType_35i = 1067;
    public static final int SdkType_jl = 1068;
    public static final int SdkType_zd = 1069;
    public static final int SdkType_5Gwan = 1070;
    public static final int SdkType_mz = 1071;
    public static final int SdkType_sm = 1072;
    public static final int SdkType_soyou = 1073;
    public static final int SdkType_leyou = 1074;
    public static final int SdkType_yunyu = 1075;
    public static final int SdkType_xy = 1076;
    public static final int SdkType_LWyyw = 1077;
    public static final int SdkType_vivo = 1078;
    public static final int SdkType_huanliu = 1079;
    public static final int SdkType_soha = 1080;
    public static final int SdkType_mp = 1081;
    public static final int SdkType_anfen = 1082;
    public static final int SdkType_dysw = 1083;
    public static final int SdkType_tencent = 1084;
    public static final int SdkType_kd = 1085;
    public static final int SdkType_oppo = 1086;
    public static final int SdkType_anfeng = 1087;
    public static final int SdkType_kenuo = 1088;
    public static final int SdkType_tangguo = 1089;
    /**
     * Equal to SdkType_CnMobi, so a comparison against either constant matches the same code.
     */
    public static final int SdkType_xunlei = 1090;
    public static final int SdkType_lwbs = 1091;
    public static final int SdkType_yayawan = 1092;
    public static final int SdkType_meizu = 1093;
    public static final int SdkType_ggkupai = 1094;
    public static final int SdkType_kupai = 1095;
    public static final int SdkType_LWgdt = 1096;
    public static final int SdkType_soyou1 = 1097;
    public static final int SdkType_syyw = 1098;
    public static final int SdkType_msd = 1099;
    public static final int SdkType_youku = 1100;
    public static final int SdkType_ytlenovo = 1101;
    public static final int SdkType_ytsogou = 1102;
    public static final int SdkType_jingyun = 1103;
    /**
     * This is the highest code in the class. Every number from 1020 up to here is assigned, with
     * 1090 assigned twice.
     */
    public static final int SdkType_hqfy = 1104;
}
