/*
 * Reads and writes comma- or separator-delimited text files, turning numeric text into double
 * arrays and back, and strips tagged group markers from multi-part text. Each file reader loads
 * the whole file into one string first. IOException is printed to standard output instead of being
 * thrown, which leaves the result null. mutilReadTextFile splits the text and hands each part to
 * dynamicReplaceStr.
 */
package ai.utils.text;

import ai.filter.AiGlobalFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
	
	private static boolean _DEBUG_1=false;
	private static boolean _DEBUG_2=false;
	private static boolean _DEBUG_3=false;

	static {
		// Levels are cumulative: a global debug level of 2 sets both _DEBUG_2 and _DEBUG_1.
		if(AiGlobalFilter._DEBUG_LEVEL>=3) _DEBUG_3=true;
		if(AiGlobalFilter._DEBUG_LEVEL>=2) _DEBUG_2=true;
		if(AiGlobalFilter._DEBUG_LEVEL>=1) _DEBUG_1=true;
	}
	
	protected static final int _SLIDE_WINDOW=13;  // 滑动窗口
	
	protected static final double[] _SLIDE_STEPS={1.0,1.3,1.7,1.9,2.3,2.7,2.9,3.4,3.9};   // 滑动窗口调整步长
	/**
	 * 读取数据
	 * @param fileurl
	 * @param start 需要从第几个开始读，从0开始
	 * @param end 文件末尾丢掉几个
	 * @return
	 */
	public static double[] readTextFile(String fileurl,int start,int end){
		double[] data = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(fileurl)))) {
			String textLine="";
			String textStr="";
			while ((textLine = reader.readLine()) != null) {
				// Lines are joined with commas, so a line break separates two values.
				textStr+=(textStr.isEmpty() ? "" : ",")+textLine;
			}
			String[] numbersArray = textStr.split(",");
			int len=numbersArray.length;
			// Skips start values at the front and drops end values at the back. For a file with
			// lines "1,2" and "3,4,5", start 1 and end 1 give 2,3,4. If start+end exceeds the
			// value count, the array size is negative. A non-numeric value throws
			// NumberFormatException.
			data=new double[len-start-end];
			for (int i = 0; i < data.length; i++) {
				data[i]=Double.valueOf(numbersArray[i+start]);
			}
		} catch (IOException e) {
			System.out.println("FileReader IOException!");
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 读取数据
	 * @param fileurl 
	 * @param sepr 分割符
	 * @return 分割好的数据
	 */
	public static String[] ReadTextFile(String fileurl,String sepr) {
		String[] result=null;
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(fileurl)))) {
			String textLine="";
			String textStr="";
			while ((textLine = reader.readLine()) != null) {
				// Lines are joined with no separator, so a line break does not split tokens. sepr
				// is a regular expression, as String.split expects.
				textStr+=textLine;
			}
			result=textStr.split(sepr);
		} catch (IOException e) {
			System.out.println("FileReader IOException!");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取数据
	 * @param fileurl 
	 * @return 分割好的数据
	 */
	public static String ReadTextFile(String fileurl) {
		String result=null;
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(fileurl)))) {
			String textLine="";
			String textStr="";
			while ((textLine = reader.readLine()) != null) {
				textStr+=textLine;
			}
			result=textStr;
		} catch (IOException e) {
			System.out.println("FileReader IOException!");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 读取多语句数据
	 * @param fileurl
	 * @param sepr 分割符
	 * @param groups 组别
	 * @return
	 */
	public static String[] mutilReadTextFile(String fileurl,String sepr,String[] groups) {
		String[] result=null;
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(fileurl)))) {
			String textLine="";
			String textStr="";
			while ((textLine = reader.readLine()) != null) {
				textStr+=textLine;
			}
			String[] strsArray=textStr.split(sepr);
			int len=strsArray.length;
			result=new String[len];
			Pattern p=Pattern.compile("[a-zA-Z]{1,}");//匹配英文字母whole
			for (int i = 0; i < len; i++) {
				String temp=strsArray[i];
				// Every part after the first loses its first character, so those parts must not be
				// empty.
				if(i>=1)
					temp=temp.substring(1);
				result[i]=dynamicReplaceStr(temp,p,groups);
			}
		} catch (IOException e) {
			System.out.println("FileReader IOException!");
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 动态删除字符串中的指定子字符串
	 * @param str 预处理字符串
	 * @param p 正则表达式
	 * @return 替换后的字符串
	 */
	public static String dynamicReplaceStr(String str,Pattern p,String[] groups){
		String result="";
		Matcher matcher=p.matcher(str);
		int count=0;
		List<String> keys=new ArrayList<String>();
		while(matcher.find()) {
			count++;
			String key=matcher.group();
			keys.add(key);
		}
		String replacement="";
		String regex="";
		// Example: "{A=(1,2,)}" first loses ",)" and becomes "{A=(1,2}". The found word A then
		// removes "{A=(" case-insensitively, which leaves "1,2}".
		result=str.replaceAll(",\\)", replacement);
		// The caller's group names are used as the words to strip only when the text contains no
		// letters.
		if(count==0){
			int len=groups.length;
			for (int i = 0; i < len; i++) {
				regex="\\{(?i)"+groups[i]+"=\\(";
				result=result.replaceAll(regex, replacement);
			}
			return result;
		}
		int len=keys.size();
		for (int i = 0; i < len; i++) {
			regex="\\{(?i)"+keys.get(i)+"=\\(";
			result=result.replaceAll(regex, replacement);
		}
		return result;
	}
	
	/**
	 * 读取数据
	 * @param textStr 文本
	 * @param start 需要从第几个开始读，从0开始
	 * @param end 文件末尾丢掉几个
	 * @return
	 */
	public static double[] readText(String textStr,int start,int end){
		double[] data = null;
		String[] numbersArray = textStr.split(",");
		int len=numbersArray.length;
		// Applies the same start and end trimming as readTextFile, but to a string the caller
		// supplies.
		data=new double[len-start-end];
		for (int i = 0; i < data.length; i++) {
			data[i]=Double.valueOf(numbersArray[i+start]);
		}
		return data;
	}
	
	
	/**
	 * 写入文件
	 * @param data 数据阵列
	 * @param fileurl 要写入的文件路径
	 */
	public static void writeTextFile(double[] data,String fileurl,boolean append) {
		// Every value gets exactly five decimals and at least one integer digit, so 2 becomes
		// 2.00000 and 3.1415926 becomes 3.14159. The array must hold at least one value.
		DecimalFormat df=new DecimalFormat("#####0.00000");
		String textStr=df.format(data[0]);
		for (int n = 1; n < data.length; n++) {
			textStr+=(","+df.format(data[n]));
		}
		// With append set to true, the line is added to the end of an existing file; with false,
		// the file's contents are replaced.
		try (FileWriter writer = new FileWriter(fileurl,append)) {
			writer.write(textStr);
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			System.out.println("FileWriter IOException!");
			e.printStackTrace();
		}
	}
	
	/**
	 * 写入文件
	 * @param textStr 文本
	 * @param fileurl 要写入的文件路径
	 */
	public static void writeTextFile(String textStr,String fileurl,boolean append) {
		try (FileWriter writer = new FileWriter(fileurl,append)) {
			writer.write(textStr);
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			System.out.println("FileWriter IOException!");
			e.printStackTrace();
		}
	}
}
