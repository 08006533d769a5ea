package cz.galrirex.security;

import android.content.Context;

import java.security.MessageDigest;

public class GalrirexSecurity
{
   //znaky secure stringu

    static final int charCode0 = 8*7;          //'8'  z  "587GuF#DS94501.E5y-G"
    static final int charCode1 = '5';          //'5'
    static final int charCode2 = 'G';

    static final int charCode3 = '7';          //'7'
    static final int charCode4 = 'F';          //'F'
    static final int charCode5 = 'u';          //'u'
    static final int charCode6 = 2*34;         //'D'
    static final int charCode7 = '#';          //'#'
    static final int charCode8 = '9';          //'9'
    static final int charCode9 = 'S';          //'S'

    static final int charCode10 = 26+27;       //'5'
    static final int charCode11 = '0'+4;       //'4'
    static final int charCode12 = 7*7;         //'1'
    static final int charCode13 = 23+25;       //'0'
    static final int charCode14 = 'A'+4;       //'E'
    static final int charCode15 = '.';         //'.'
    static final int charCode16 = 'y';         //'y'
    static final int charCode17 = '5';         //'5'
    static final int charCode18 = 'G';         //'G'
    static final int charCode19 = 24+21;       //'-'
    //konec: "587GuF#DS94501.E5y-G"

    private static String departialize()
    {
        // Each int is cast to char and appended to an empty string, giving a 20-character string.
        return "" + (char) charCode0 + (char) charCode1 + (char) charCode2 + (char) charCode3 + (char) charCode4 + (char) charCode5 + (char) charCode6 + (char) charCode7 + (char) charCode8 + (char) charCode9 + (char) charCode10 + (char) charCode11 + (char) charCode12 + (char) charCode13 + (char) charCode14 + (char) charCode15 + (char) charCode16 + (char) charCode17 + (char) charCode18 + (char) charCode19;
    }

    private static AESObfuscator obfuscator = null;

    public static String cryptPublicKey(String publicKey, Context context)
    {
        // Hashes the package name followed by the case-flipped salt.
        String md5 = md5(context.getPackageName() + getSalt());
        String obfuscateKey = udelejNeco(md5);
        return obfuscate(getSalt().getBytes(), publicKey, obfuscateKey);
    }

    private static AESObfuscator getObfuscator(byte salt[], String obfuscateKey)
    {
        if (obfuscator == null)
            obfuscator = new AESObfuscator(salt, obfuscateKey);
        return obfuscator;
    }

    private static String getSalt()
    {
        // The salt is departialize's output with the case of each ASCII letter inverted.
        return switchCase(departialize());
    }

    public static void main(String first, String second)
    {
    }

    public static String md5(String s)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII package names.
            messageDigest.update(s.getBytes());
            byte digest[] = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for(int i = 0; i < digest.length; i++)
                hexString.append(Integer.toHexString(digest[i] & 0xff));

            return hexString.toString();
        }
        catch(Exception exception)
        {
            return ""; 
        }
    }

    public static String obfuscate(byte salt[], String key, String obfuscateKey)
    {
        return getObfuscator(salt, obfuscateKey).obfuscate(key);
    }

    private static String switchCase(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c >= 'a' && c <= 'z')
                c = (char)(c + -32);
            else
            if(c >= 'A' && c <= 'Z')
                c = (char)(c + 32);
            stringbuffer.append(c);
        }
        return stringbuffer.toString();
    }

    private static String udelejNeco(String s)
    {
        // For a hash starting "0123456789abcdef", this builds "789" + "012" + hash. Cutting it to
        // 20 gives "7890120123456789abcd", and the result is "a18" + that + "17", 25 characters.
        // The input needs at least 10 characters.
        String s1 = s.substring(7, 10) + s.substring(0, 3) + s;
        s1 = s1.substring(0, 20);
        return "a18" + s1.concat("17");
    }

    public static String unobfuscate(byte salt[], String s, String s1)
    {
        // Returns the cached instance if one exists, ignoring salt and s1.
        AESObfuscator aesObfuscator = getObfuscator(salt, s1);
        try
        {
            return aesObfuscator.unobfuscate(s);
        }
        catch(AESObfuscator.ValidationException e)
        {
            return null;
        }
    }

    public static String vratSpravnyPublicKey(String s, Context context)
    {
        String saltv = getSalt();
        String hash = md5(context.getPackageName() + saltv);
        String obfuscateKey = udelejNeco(hash);
        return unobfuscate(saltv.getBytes(), s, obfuscateKey);
    }

}
