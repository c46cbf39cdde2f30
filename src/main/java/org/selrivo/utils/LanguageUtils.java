/*
 * Converts between three forms of an interface language: the name shown to users, a short code,
 * and a java.util.Locale. getLanguageLogogram and getLanguageFullName are inverse switches over
 * the same eleven name/code pairs declared as constants, so a name passed through one and then the
 * other comes back unchanged. getLocale turns a saved code into the Locale to apply. All three
 * compare strings exactly and case-sensitively and keep no state.
 */
package org.selrivo.utils;

import java.util.Locale;

//语言工具类
public class LanguageUtils {
	
	//英文
	public static final String language_englishUS = "English";
	public static final String language_englishUS_logogram = "en";
	
	//繁体中文
	public static final String language_chineseTra = "繁體中文";
	public static final String language_chineseTra_logogram = "zh-hant";
	
	//简体中文
	public static final String language_chineseSim = "简体中文";
	public static final String language_chineseSim_logogram = "zh-hans";
	
	//韩语
	public static final String language_korean= "한글";
	public static final String language_korean_logogram = "ko";
	
	//日文
	public static final String language_japanese = "日本語";
	public static final String language_japanese_logogram = "ja";
	
	//泰文
	public static final String language_thai = "ไทย";
	public static final String language_thai_logogram = "th";
	
	//西班牙语
	public static final String language_spanish = "El español";
	public static final String language_spanish_logogram = "es";
	
	//德语
	public static final String language_german = "Deutsch";
	public static final String language_german_logogram = "de";
		
	//意大利.
	public static final String language_italian = "Italiano";
	public static final String language_italian_logogram = "it";
	
	//俄罗斯语
	public static final String language_russian = "русский язык";
	public static final String language_russian_logogram = "ru";
	
	//马来西亚
	public static final String language_malay = "Malaysia";
	/**
	 * The Malay display name is "Malaysia", so callers that match on display names must pass
	 * exactly that text.
	 */
	public static final String language_malay_logogram = "ms";
	
	/**
	 * 获取语言缩写
	 */
	public static String getLanguageLogogram(String language){
		
		// Unmatched names fall through to default and return this empty string, for example
		// "english" in lower case or a name with extra spaces; a null name throws
		// NullPointerException at the switch.
		String logogram = "";
		
		// Example: "繁體中文" matches the second case and returns "zh-hant".
		switch (language) {
			case language_englishUS:
				logogram = language_englishUS_logogram;
				break;
			case language_chineseTra:
				logogram = language_chineseTra_logogram;
				break;
			case language_chineseSim:
				logogram = language_chineseSim_logogram;
				break;
			case language_korean:
				logogram = language_korean_logogram;
				break;
			case language_japanese:
				logogram = language_japanese_logogram;
				break;
			case language_thai:
				logogram = language_thai_logogram;
				break;
			case language_spanish:
				logogram = language_spanish_logogram;
				break;
			case language_german:
				logogram = language_german_logogram;
				break;
			case language_italian:
				logogram = language_italian_logogram;
				break;
			case language_russian:
				logogram = language_russian_logogram;
				break;
			case language_malay:
				logogram = language_malay_logogram;
				break;
			default:
				break;
		}
		
		return logogram;
	}
	
	/**
	 * 通过语言缩写获取语言的全称
	 */
	public static String getLanguageFullName(String logogram){
		
		// Codes are matched exactly, so "fr" or "EN" returns "" rather than a name.
		String fullname = "";
		
		switch (logogram) {
		case language_englishUS_logogram:
			fullname = language_englishUS;
			break;
		case language_chineseTra_logogram:
			fullname = language_chineseTra;
			break;
		case language_chineseSim_logogram:
			fullname = language_chineseSim;
			break;
		case  language_korean_logogram:
			fullname = language_korean;
			break;
		case  language_japanese_logogram:
			fullname = language_japanese;
			break;
		case language_spanish_logogram:
			fullname = language_spanish;
			break;
		case language_thai_logogram:
			fullname = language_thai;
			break;
		case language_german_logogram:
			fullname = language_german;
			break;
		case language_italian_logogram:
			fullname = language_italian;
			break;
		case language_russian_logogram:
			fullname = language_russian;
			break;
		case language_malay_logogram:
			fullname = language_malay;
			break;
		default:
			break;
		}

		return fullname;
	}

	/**
	 * 通过语言缩写获取界面语言（语言设置页切换时和启动时套用保存的语言都用它）
	 */
	public static Locale getLocale(String logogram){
		
		// Unknown codes, including "", yield English. A null code throws NullPointerException.
		Locale locale = Locale.ENGLISH;
		
		// English has no case of its own, so "en" reaches default and keeps the Locale.ENGLISH set
		// above. Example: "zh-hant" gives Locale.TRADITIONAL_CHINESE.
		switch (logogram) {
		case language_chineseSim_logogram:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case language_chineseTra_logogram:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case language_korean_logogram:
			locale = Locale.KOREAN;
			break;
		case language_japanese_logogram:
			locale = Locale.JAPANESE;
			break;
		case language_thai_logogram:
			// Thai, Spanish and Russian are built from a language plus a country, so their Locale
			// carries a region: "es" yields es_ES. German and Italian use the language-only
			// constants.
			locale = new Locale("th", "TH");
			break;
		case language_spanish_logogram:
			locale = new Locale("es", "ES");
			break;
		case language_german_logogram:
			locale = Locale.GERMAN;
			break;
		case language_italian_logogram:
			locale = Locale.ITALIAN;
			break;
		case language_russian_logogram:
			locale = new Locale("ru", "RU");
			break;
		case language_malay_logogram:
			locale = new Locale("ms", "LATN");
			break;
		default:
			break;
		}
		
		return locale;
	}
}
