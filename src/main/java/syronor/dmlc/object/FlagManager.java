/*
 * Process-wide store of game flags: boolean maps for global, local and item flags, an integer map
 * for numbered values, and a per-chapter record of the lines that have been read. Access goes
 * through static methods, which create the single instance lazily. Unset booleans read as false
 * and unset numbers read as 0. clearLocal resets only the local and item flags, while clear resets
 * every map.
 */
package syronor.dmlc.object;

import java.util.HashMap;

public class FlagManager {
	private static FlagManager instance = null;
	public static enum FlagType {
		GLOBAL, LOCAL, ITEM, NUMBER
	}
	
	HashMap<Integer, Boolean> localFlag = new HashMap<Integer, Boolean>();
	HashMap<Integer, Boolean> globalFlag = new HashMap<Integer, Boolean>();
	HashMap<Integer, Boolean> itemFlag = new HashMap<Integer, Boolean>();
	HashMap<Integer, Integer> numberFlag = new HashMap<Integer, Integer>();
	HashMap<String, HashMap<Integer, Boolean>> readChapter = new HashMap<String, HashMap<Integer, Boolean>>();
	private FlagManager(){
	}
	public static FlagManager getInstance(){
		if (instance!=null) return instance;
		instance=new FlagManager();
		return instance;
	}
	
	
	public static void clearLocal(){
		getInstance().localFlag.clear();
		getInstance().itemFlag.clear();
	}
	public static void clear(){
		getInstance().localFlag.clear();
		getInstance().globalFlag.clear();
		getInstance().itemFlag.clear();
		getInstance().numberFlag.clear();
		getInstance().readChapter.clear();
	}
	/**
	 * NUMBER is not handled here and always gives false; numbered values go through getNumber.
	 */
	public static boolean get(FlagType flag,Integer flagNum){
		boolean result=false;
		switch (flag) {
		case GLOBAL:
			if (getInstance().globalFlag.containsKey(flagNum))
				result=getInstance().globalFlag.get(flagNum);
			break;
		case LOCAL:
			if (getInstance().localFlag.containsKey(flagNum))
				result=getInstance().localFlag.get(flagNum);
			break;
		case ITEM:
			if (getInstance().itemFlag.containsKey(flagNum))
				result=getInstance().itemFlag.get(flagNum);
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * NUMBER is ignored here; numbered values are written with setNumber.
	 */
	public static void set(FlagType flag,int flagNum, boolean value){
		switch (flag) {
		case GLOBAL:
			getInstance().globalFlag.put(flagNum, value);
			break;
		case LOCAL:
			getInstance().localFlag.put(flagNum, value);
			break;
		case ITEM:
			getInstance().itemFlag.put(flagNum, value);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Marks a line as read. The stored value is always true, so only the presence of the key
	 * matters.
	 */
	public static void read(String chapter,int line){
		FlagManager fm=getInstance();
		if (!fm.readChapter.containsKey(chapter))
			fm.readChapter.put(chapter, new HashMap<Integer, Boolean>());
		HashMap<Integer, Boolean> hash=fm.readChapter.get(chapter);
		hash.put(line, true);
	}
	
	/**
	 * Asking about an unseen chapter creates an empty map for it, so this query also changes
	 * state.
	 */
	public static boolean hasRead(String chapter, int line){
		FlagManager fm=getInstance();
		if (!fm.readChapter.containsKey(chapter))
			fm.readChapter.put(chapter, new HashMap<Integer, Boolean>());
		HashMap<Integer, Boolean> hash=fm.readChapter.get(chapter);
		return hash.containsKey(line);
	}
	
	/**
	 * Returns 0 when no value has been stored for the number.
	 */
	public static int getNumber(int flagNum){
		return (!getInstance().numberFlag.containsKey(flagNum)) ? 0 : getInstance().numberFlag.get(flagNum);
	}
	/**
	 * Returns the previous value, or null when the number was unset.
	 */
	public static Integer setNumber(int flagNum, int value){
		return getInstance().numberFlag.put(flagNum,value);
	}
}
