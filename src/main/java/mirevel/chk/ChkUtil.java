/*
 * Builds time-based strings: a 21-character id made of a millisecond timestamp plus four random
 * digits, and the current time in any SimpleDateFormat pattern.
 */
package mirevel.chk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class ChkUtil {
	
	/**
	 * Builds the same form of id as getID.
	 */
	public static String getID_bak(){
		Calendar cal = Calendar.getInstance();
		Random random = new Random();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timeStr = sdf.format(cal.getTime());
		String strRnd = "0000";
		String rnd = String.valueOf(random.nextInt(10000));
		strRnd = strRnd.substring(0, strRnd.length()-rnd.length()) + rnd;
		return timeStr + strRnd;
	}
	
	public static String getID(){		
		Calendar cal = Calendar.getInstance();
		Random random = new Random();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timeStr = sdf.format(cal.getTime());
		String strRnd = "0000";
		String rnd = String.valueOf(random.nextInt(10000));
		// Left-pads the random number 0 to 9999 to four digits: 42 gives "42", so two zeros are
		// kept and the suffix is "0042".
		strRnd = strRnd.substring(0, strRnd.length()-rnd.length()) + rnd;
		return timeStr + strRnd;
	}
	
	public static String getTimeStr(String format){		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}

}
