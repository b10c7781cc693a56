/*
 * Static helpers for text and byte conversion and for request signing: several hex encoders and
 * decoders, a little-endian int packer, a weekday bit-mask formatter, a character filter, and Java
 * object reading from hex text. Signing runs getSign → getSignatureString →
 * HMAC_SHA1.getEncryptedString → getStringSHA → getStringMD5. The parameters are sorted and joined
 * into query text, HMAC-SHA1 is computed with the app secret as key, the MAC is turned into an MD5
 * hex string, and that text is Base64-encoded. getSign and getToken both read the stored token
 * under the key "tocket" through SharedPreUtil. getObj depends on stringToBytes to turn its hex
 * input into bytes first.
 */
package com.syrerix.home.common.util;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtil {

    /**
     * Scans each UTF-16 char and returns true at the first one in 0x4E00–0x9FA5, the basic CJK
     * ideograph block. Null or empty input gives false. Characters outside the BMP arrive as
     * surrogate pairs and are never counted.
     */
    public static boolean IsContainChinese(String str) {
        if (str == null) {
            return false;
        }
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (c >= 0x4e00 && c <= 0x9fa5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encodes each byte as two uppercase hex digits. The & 0xFF turns a negative byte into 0–255,
     * and a leading 0 is added when toHexString gives one digit, e.g. {0x0A, -1} → "0AFF". Null
     * gives null and an empty array gives the empty string.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Encodes the string's bytes in the platform default charset as two lowercase hex digits each,
     * e.g. "AB" → "4142". Unlike bytesToHexString the output is lowercase, and a null argument
     * throws NullPointerException.
     */
    public static String stringToHexString(String strPart) {
        String hexString = "";
        byte[] bytes = strPart.getBytes();
        int i = 0;
        for (int n = bytes.length; i < n; i++) {
            char outChar = (char) (bytes[i] & 0xFF);
            hexString = hexString + String.format("%02x", (int) outChar);
        }
        return hexString;
    }

    /**
     * 16进制字符串转换成字符串
     *
     * @param src 16进制字符串
     * @return 转换后的字符串
     */
    public static String hexStringToString(String src) {
        // Reads the input two characters at a time as one hex byte, then decodes the bytes as
        // UTF-8, e.g. "4142" → "AB". An odd length makes the last substring run past the end and
        // throw, and a non-hex pair throws NumberFormatException.
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < src.length(); i += 2) {
            ret[i / 2] = (byte) (Integer.parseInt(src.substring(i, i + 2), 16) & 0xFF);
        }
        String str = "";
        try {
            str = new String(ret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Packs the int little-endian, lowest byte first: 0x01020304 → {0x04, 0x03, 0x02, 0x01}.
     * Negative values keep their two's-complement bytes.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value>>8) & 0xFF);
        src[2] = (byte) ((value>>16) & 0xFF);
        src[3] = (byte) ((value>>24) & 0xFF);
        return src;
    }


    /**
     * 获取请求签名
     *
     * @param map 要签名的参数
     * @return 签名字符串
     */
    public static String getSign(HashMap<String, Object> map) {
        String sign = "";
        String Authorization = SharedPreUtil.getString("tocket", "");
        // The appKey and Authorization entries go in first and putAll copies the caller's entries
        // over them, so a caller key with the same name wins.
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("appKey", "");
        newMap.put("Authorization", Authorization);
        newMap.putAll(map);
        // Returns whatever getSignatureString returns, or the empty string when it throws, since
        // the exception is only printed.
        try {
            sign = getSignatureString(newMap, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
    /**
     * Two-stage digest: HMAC-SHA1 of the message with the given key, then MD5 of the raw MAC
     * bytes, written as lowercase hex.
     */
    public static class HMAC_SHA1 {

        // 基本编码静态变量
        protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        private final static String ENCODING = "UTF-8";
        /**
         * The same algorithm name is used for both the key spec and Mac.getInstance, so the two
         * always agree.
         */
        private final static String HMAC_SHA1 = "HmacSHA1";

        /**
         * @param original
         *            需要进行加密的原始信息的有效数据
         * @param key
         *            加密的KEY
         * @return String 加密后的字符串 <br/>
         */

        public static String getEncryptedString(String original, String key)
                throws InvalidKeyException, UnsupportedEncodingException,
                NoSuchAlgorithmException {

            // A null or empty message or key returns null before any hashing. Checked exceptions
            // from encoding or the JCA lookups propagate to the caller.
            if (original == null || "".equals(original) || key == null
                    || "".equals(key)) {
                return null;
            }

            // 转码
            byte[] copy = original.getBytes(ENCODING);
            byte[] sha = key.getBytes(ENCODING);

            // The 20-byte HMAC is reduced to a 16-byte MD5, which is rendered as 32 hex
            // characters.
            String byteToHex = getStringSHA(copy, sha);

            byte[] resultByte = byteToHex.getBytes(ENCODING);
            return new String(resultByte);
        }

        /**
         * @param btInput
         *            需要加密的二进制数据有效内容
         * @return String 加密后的字符串 <br/>
         */
        private static String getStringMD5(byte[] btInput) {
            // Any failure, including a missing MD5 provider, is caught and reported as null rather
            // than thrown.
            try {

                // 获得MD5摘要算法的MessageDigest对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(btInput);
                // 获得密文
                byte[] md = mdInst.digest();
                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // The byte is sign-extended to int before >>> 4, so the & 0xf is what keeps
                    // only the high nibble; e.g. 0xAB gives 'a' then 'b'.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * @param value
         *            需要加密的有效字节数据  <br/>
         * @param key
         *            加密需要的KEY
         * @return String 加密后的字符串 <br/>
         */
        private static String getStringSHA(byte[] value, byte[] key)
                throws NoSuchAlgorithmException, InvalidKeyException {
            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
            // 生成一个指定 Mac 算法 的 Mac 对象
            Mac mac = Mac.getInstance(HMAC_SHA1);
            // 用给定密钥初始化 Mac 对象
            mac.init(signingKey);

            // doFinal processes the whole value in one call. A new Mac is created on every call,
            // so no state carries over between signatures.
            byte[] rawHmac = mac.doFinal(value);

            // 给定数字签名生成字符串
            return getStringMD5(rawHmac);
        }
    }
    /**
     * Null or empty params, or a null secret, return null at once. The signature is only computed
     * for a non-empty secret; otherwise control falls through to the final return null.
     */
    public static String getSignatureString(HashMap<String, Object> params,
                                            String appSecret) throws Exception {
        if (params == null || params.size() == 0 || appSecret == null) {
            return null;
        }
        String sign = "";
        if (!"".equals(appSecret)) {
            // 第一步：把字典按Key的字母顺序排序
            List<String> keys = new ArrayList<String>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                // Entries whose value is null or renders as empty text are left out of both the
                // key list and the signed text.
                if (entry.getValue() == null
                        || isEmpty(entry.getValue().toString())) {
                    continue;
                }
                keys.add(entry.getKey());
            }
            // Natural String order compares UTF-16 code units, so it is case-sensitive: "Zone"
            // sorts before "app".
            Collections.sort(keys);// 自然序排序

            // 第二步：把所有参数名和参数值串在一起
            StringBuffer query = new StringBuffer();
            // Joins every kept key as key=value&, e.g. {b=2, a=1} → "a=1&b=2&".
            for (int i = 0; i < keys.size(); i++) {
                query.append(keys.get(i) + "=");
                if (params.get(keys.get(i)) == null) {
                    query.append("" + "&");
                } else {
                    query.append(params.get(keys.get(i)) + "&");
                }
            }
            // 去掉末尾的"&"后拼接密钥
            String plain = query.toString().substring(0, query.toString().length() - 1) + appSecret;
            // With secret "s", the example above becomes "a=1&b=2s". If every value was skipped,
            // the query is empty and the preceding substring(0, -1) throws.
            String encrypted;
            try {
                // The same secret is both appended to the text and used as the HMAC key. Any
                // failure is rethrown wrapped in a plain Exception.
                encrypted = HMAC_SHA1.getEncryptedString(plain, appSecret);
            } catch (Exception e) {
                throw new Exception(e);
            }

            try {
                // java.util.Base64 exists only from API 26. Older releases use android.util.Base64
                // with NO_WRAP so that no line breaks are inserted, matching the single-line
                // output of the java.util encoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sign = Base64.getEncoder().encodeToString(encrypted.getBytes("utf-8"));
                } else {
                    sign = android.util.Base64.encodeToString(encrypted.getBytes("utf-8"),android.util.Base64.NO_WRAP);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return sign;
        }
        return null;
    }


    /**
     * Returns the token stored under "tocket", turning a null result into the empty string.
     */
    public static String getToken(){
        String tocket = SharedPreUtil.getString("tocket", "");
        if (tocket != null) {
            return tocket;
        } else {
            return "";
        }
    }
    /**
     * 将星期位掩码转换为星期文字
     *
     * @param week
     * @return
     */
    public static String getWeeks(int week)  {
        String weekMeaing = "";
        boolean All=true;
        try {
            Map<Integer, String> weeks = new HashMap<>();
            // The mask is written in binary and left-padded to seven digits, so index 0 holds bit
            // 6 (value 64) and index 6 holds bit 0 (value 1). Values of 128 or more, and negative
            // values, are not padded, and their longer strings shift every index.
            String weeks1 = Integer.toBinaryString(week);
            if (weeks1.length() == 1) {
                weeks1="000000"+weeks1;
            }else if (weeks1.length() == 2) {
                weeks1="00000"+weeks1;
            }else if (weeks1.length() == 3) {
                weeks1="0000"+weeks1;
            }else if (weeks1.length() == 4) {
                weeks1="000"+weeks1;
            }else if (weeks1.length() == 5) {
                weeks1="00"+weeks1;
            }else if (weeks1.length() ==6) {
                weeks1="0"+weeks1;
            }


            for (int i = 0; i < 0 + weeks1.length(); i++) {
                weeks.put(i, weeks1.substring(i, i + 1));
            }

            // Index to day: 5 (value 2) Monday, 4 (4) Tuesday, 3 (8) Wednesday, 2 (16) Thursday, 1
            // (32) Friday, 0 (64) Saturday, and 6 (value 1) Sunday, which is appended last.
            // Example: week 3 → "0000011" → the Monday and Sunday labels.
            String weekFlag0 = weeks.get(5);
            if (null != weekFlag0 && weekFlag0.equals("1")) {
                weekMeaing =weekMeaing+ "周一  ";
            }

            String weekFlag1 = weeks.get(4);
            if (null != weekFlag1 && weekFlag1.equals("1")) {
                weekMeaing =weekMeaing+ "周二  ";
            }

            String weekFlag2 = weeks.get(3);
            if (null != weekFlag2 && weekFlag2.equals("1")) {
                weekMeaing =weekMeaing+ "周三  ";
            }

            String weekFlag3 = weeks.get(2);
            if (null != weekFlag3 && weekFlag3.equals("1")) {
                weekMeaing =weekMeaing+ "周四  ";
            }

            String weekFlag4 = weeks.get(1);
            if (null != weekFlag4 && weekFlag4.equals("1")) {
                weekMeaing =weekMeaing+ "周五  ";
            }

            String weekFlag5 = weeks.get(0);
            if (null != weekFlag5 && weekFlag5.equals("1")) {
                weekMeaing =weekMeaing+ "周六  ";
            }

            String weekFlag6 = weeks.get(6);
            if (null != weekFlag6 && weekFlag6.equals("1")) {
                weekMeaing =weekMeaing+ "周日  ";
            }


            // Any 0 digit returns the day list built so far, so week 0 gives the empty string.
            // Only a string of all 1 digits, e.g. 127 → "1111111", reaches the every-day text.
            for(int i=0;i<weeks.size();i++){
                if (weeks.get(i).equals("0")){
                    return  weekMeaing;
                }

            }

            if (All){
                return "每天  ";
            }


        } catch (Exception e) {
            // Any exception while building the text yields the empty string.
            return  "";
        }
    return  weekMeaing;
    }

    /**
     * True for null or zero length; text made only of whitespace counts as non-empty.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * 字符串过滤
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str)throws PatternSyntaxException {
        // 只保留字母、数字和中文
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]";
        // Deletes every character that is not an ASCII letter, an ASCII digit or in U+4E00–U+9FA5,
        // the range IsContainChinese tests, e.g. "a-b 中!" → "ab中". The regex has already removed
        // all whitespace, so the trim finds nothing left to strip.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * 将16进制字符串转换为byte数组
     * @param hexStr
     * @return
     */
    public static byte[] stringToBytes(String hexStr) {
        // Upper-casing lets lowercase digits through, and trim drops surrounding whitespace before
        // the even-length check. An odd length or any non-hex character returns null, and an empty
        // string gives an empty array.
        hexStr = hexStr.toUpperCase().trim();
        if ((hexStr.length() % 2) != 0) {
            return null;
        }
        byte[] bts = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length(); i += 2) {
            int h = hexStr.charAt(i);
            int l = -1;
            if ((h >= '0') && (h <= '9')) {
                h -= '0';
            } else if ((h >= 'A') && (h <= 'F')) {
                // h -= 'A' - 10 subtracts 55, so 'A'..'F' become 10..15.
                h -= 'A' - 10;
            } else {
                return null;
            }

            h *= 16;
            l = hexStr.charAt(i + 1);
            if ((l >= '0') && (l <= '9')) {
                l -= '0';
            } else if ((l >= 'A') && (l <= 'F')) {
                l -= 'A' - 10;
            } else {
                return null;
            }

            // High nibble times 16 plus low nibble; e.g. "1f" → 1*16 + 15 = 31, and "FF" → 255
            // casts to byte -1.
            bts[i / 2] = (byte) (h + l);
        }
        return bts;
    }
    /**
     * Decodes the hex text with stringToBytes and reads one serialized Java object from the bytes.
     * Invalid hex gives null data, and the resulting exception is caught like any stream or class
     * error, so any exception returns null.
     */
    public static Object getObj(String code){
        try{
        byte[]data=stringToBytes(code);
        //创建字节数组输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        //创建可从字节输入流读取 Java 对象的反序列化流
        ObjectInputStream fis = new ObjectInputStream(bais);
        //返回读取的对象
        Object object = fis.readObject();
        return  object;
        }catch (Exception e){
            return null;
        }
    }


}
