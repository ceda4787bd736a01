/*
 * Hashes a string with MD5 and returns the digest as lowercase hex text, two characters per byte.
 */
package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String md5Password(String password) {
        StringBuilder sb = new StringBuilder();
        try{
            //得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("md5");
            //执行摘要算法（摘要算法不可逆:只有加密，没有解密）
            byte[] result = digest.digest(password.getBytes());//result即为摘要之后的结果。
            //把每一个byte转成两位16进制字符串
            for(byte b:result){
                //与运算
                int number = b&0xff;
                String str = Integer.toHexString(number);
                // toHexString drops leading zeros, so byte 0x0a would give "a"; padding makes it
                // "0a", and the 16-byte digest becomes 32 characters.
                if(str.length()==1){
                    sb.append("0");
                }
                sb.append(str);
            }
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // If getInstance throws, nothing has been appended, so the result is an empty string.
        return sb.toString();
    }
}
