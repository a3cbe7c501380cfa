/*
 * Builds device identifiers. getDeviceId reads the telephony id and reports "null" when it cannot
 * be read or is all zeros. getFakeDeviceCRC builds a UUID from CRC32 checksums of build properties
 * and the serial, then reduces the UUID's text to an 8-digit hex CRC32.
 */
package com.midatec.pujia8interface.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.zip.CRC32;

public class PayUtils {

	@SuppressLint("MissingPermission")
	public  static String getDeviceId(Activity mainActivity) {
	    // The string "null" is returned both when reading fails and when the id is missing or is
	    // either all-zero value.
	    String deviceId = "null";
	    try { 
	    	 TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		     deviceId = tm.getDeviceId();
		}catch(Exception e){
			
		}
        
        if(deviceId == null || deviceId.equals("000000000000000") || deviceId.equals("000000000000")){
        	deviceId="null";
        }
    	       
	    return deviceId;
	} 
	
	 private static String  getCpuDevice(){
         String pseudoId =  Build.HARDWARE;
         // A hardware name shorter than 2 characters is replaced with "unknown".
         if (pseudoId.length() < 2) {
                pseudoId = "unknown";
         }
         return pseudoId;
    }

    

    private static String getFakeIMEI(){
            // Each Build string adds one digit, its length modulo 10; a BOARD name of 12
            // characters adds "2".
            String m_szDevIDShort = "35" + //we make this look like a valid IMEI
                    Build.BOARD.length()%10+
                    Build.BRAND.length()%10+
                    Build.DEVICE.length()%10+
                    Build.MANUFACTURER.length()%10+
                    Build.MODEL.length()%10+
                    Build.PRODUCT.length()%10;
            String serial;
            try {
                   Class<?> c = Build.class;
                   Field serialField = c.getField("SERIAL");
                   // SERIAL is read by reflection; if that fails, the catch uses the literal
                   // "serial" and leaves out the hardware name.
                   serial = serialField.get(null).toString();
                   m_szDevIDShort +=getCpuDevice();
                   // Both CRC32 values lie below 2^32, so the top 32 bits of each UUID half are
                   // zero.
                   return new UUID(getCRC32(m_szDevIDShort), getCRC32(serial)).toString();
            } catch (Exception e) {
            	 serial = "serial";
            	 return new UUID(getCRC32(m_szDevIDShort), getCRC32(serial)).toString();
            }
            
                   
    }
    
    public static long getCRC32(String input){
            byte buf[];
            try {
                    buf = input.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {// impossible
                   // Only reached if UTF-8 were unsupported, which the Java platform does not
                   // allow.
                   buf = new byte[8]; 
            }
            CRC32 c = new CRC32();
      
            c.update(buf); 
            return c.getValue(); 
    }
    
    public static long getCRC32(byte[] buf){
        CRC32 c = new CRC32();
  
        c.update(buf); 
        return c.getValue(); 
}
    
    
    public static String getFakeDeviceCRC(){
        String uuid = getFakeIMEI();
        long crc_value = -1;
        try {
            crc_value = getCRC32(uuid.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
  
        // Zero-pads to 8 hex digits, so a checksum of 0x1a2b becomes "00001a2b".
        String str_crc_value = String.format("%08x", crc_value);
  
        return str_crc_value;
    }
    
}
