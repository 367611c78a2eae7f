/*
 * Formats seconds as a clock string and scores in space-separated groups of three digits, and
 * prints debug values to standard output.
 */
package sk.minotra.sjt;

public class Common {

	public static String secToTime(int sec) {
		String time = "";
		
		// Hours appear only when nonzero: 3725 gives 1:02:05, while 65 gives 01:05.
		int d = sec / 3600;
		if (d > 0) time += Integer.toString(d) + ":";
		
		d = sec % 3600 / 60;
		if (d > 9) time += Integer.toString(d) + ":";
		else if (d > 0) time += "0" + Integer.toString(d) + ":";
		else time += "00:";
		
		d = sec % 60;
		if (d > 9) time += Integer.toString(d);
		else if (d > 0) time += "0" + Integer.toString(d);
		else time += "00";
			
		return time;
	}
	
	public static String scoreToString(int scoreValue) {
		StringBuffer score = new StringBuffer();
		// Peels three-digit groups from the right, zero-padding each; 1005 becomes 1 005 and
		// 1234567 becomes 1 234 567. Negative values skip the loop and come back ungrouped.
		while (scoreValue >= 1000) {
			if (scoreValue % 1000 == 0) score.insert(0, " 000");
			else if (scoreValue % 1000 < 10) score.insert(0, Integer.toString(scoreValue % 1000)).insert(0, " 00");
			else if (scoreValue % 1000 < 100) score.insert(0, Integer.toString(scoreValue % 1000)).insert(0, " 0");
			else score.insert(0, Integer.toString(scoreValue % 1000)).insert(0, ' ');
			
			scoreValue /= 1000;
		}
		score.insert(0, Integer.toString(scoreValue));
		
		return score.toString();
	}
	
	public static void trace(String s) {
		System.out.println(s);
	}
	
	public static void trace(int i) {
		System.out.println(i);
	}

	public static void trace(boolean b) {
		System.out.println(b);
	}
}
