/*
 * Two ways to get a lowercase hex MD5 digest. MD5Encode encodes with an optional charset and
 * converts bytes through a lookup table; md5s uses the platform default charset and pads
 * Integer.toHexString output. Both produce 32 characters per digest.
 */
package com.peltetra.framework;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String[] hexDigits = { "0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f" };
    
    public static String MD5Encode(String origin,String charsetname) {
        String resultString = null;
        try {
            // If hashing fails after this copy, the input text itself is returned; a null input
            // leaves the result null.
            resultString=new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default encoding.
            if(charsetname==null||"".equals(charsetname))
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            else
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
        }catch(Exception exception) {}
        
        return resultString;
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) 
            resultSb.append(byteToHexString(b[i]));        
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        // Signed bytes are shifted into 0..255 and split into two hex digits; byte -1 becomes 255,
        // which gives 15 and 15, "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    // lowercase hex MD5, empty when MD5 is unavailable
    public static String md5s(String plainText) {
		String str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());			
			byte b[] = md.digest();

			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];				
				if(i<0) i+=256;	
				// Values below 16 get a leading zero so that each byte yields two characters; 10
				// becomes "0a".
				if(i<16)buf.append("0");	
				buf.append(Integer.toHexString(i));
			}		
			str = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

}
