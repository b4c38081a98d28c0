/*
 * Static lookup tables that map integer ids and script names to resource path strings, all filled
 * once by the class's static initializer. Background ids and script names resolve directly to a
 * path or a title. A bust id selects a body image, and the same id then indexes the brow, eye,
 * mouth, colour, item and emotion-offset tables, each of which holds an array chosen by position.
 * Ids 51 to 57 repeat ids 1 to 7 in every per-bust table. Lookups of ids that are not listed
 * return null from HashMap.get.
 */
package syronor.dmlc.object;

import java.util.HashMap;

/**
 * Holds only static state, so every caller reads the same map instances, and no constructor or
 * method takes part in filling them.
 */
public class ResourceDef {
	/**
	 * Background id to path without a file extension; ids 1 to 75 and 101 to 106 are filled, so an
	 * id such as 80 returns null.
	 */
	public static final HashMap<Integer, String> resourcePath;
	/**
	 * Script name to display title, keyed by strings such as "chapter_03" rather than numbers;
	 * several names map to equal titles.
	 */
	public static final HashMap<String, String> scriptTitle;
	/**
	 * Bust id to a single body image path; this table holds ids 11 and 301 to 330, which no other
	 * table in this class has.
	 */
	public static final HashMap<Integer, String> imgBustPath;
	/**
	 * Bust id to an array of brow image paths; the array length differs per id, so a valid index
	 * for one id can be out of range for another.
	 */
	public static final HashMap<Integer, String[]> imgBrowPath;
	/**
	 * Bust id to eye image paths; only ids 1 to 7 and 51 to 57 are filled, so ids 8, 9 and 10
	 * return null here.
	 */
	public static final HashMap<Integer, String[]> imgEyePath;
	/**
	 * Bust id to mouth image paths, filled for the same ids as the eye table and with per-id
	 * lengths that differ from the eye arrays.
	 */
	public static final HashMap<Integer, String[]> imgMouthPath;
	/**
	 * Bust id to a four-entry array of colour overlay paths, some positions holding an empty
	 * string instead of a path.
	 */
	public static final HashMap<Integer, String[]> imgColorPath;
	/**
	 * Emotion id 1 to 8 to a single image path.
	 */
	public static final HashMap<Integer, String> imgEmotionPath; 
	/**
	 * Bust id to eight horizontal offsets, read together with imgEmotionY at the same key and
	 * index.
	 */
	public static final HashMap<Integer, Integer[]> imgEmotionX; 
	/**
	 * Bust id to eight vertical offsets, paired by index with imgEmotionX.
	 */
	public static final HashMap<Integer, Integer[]> imgEmotionY; 
	/**
	 * Bust id to item overlay paths; ids 4, 5, 54 and 55 map to empty arrays rather than null, so
	 * a loop over them runs zero times.
	 */
	public static final HashMap<Integer, String[]> imgItemPath; 
	/**
	 * Created with no entries, so get returns null for every key.
	 */
	public static final HashMap<Integer, String[]> imgEffectPath; 
	
	static {
		// Each final map must be assigned exactly once in this block, and every put runs when the
		// class is first initialized, before any other class can read the tables.
		resourcePath = new HashMap<Integer, String>();
		// BG
		resourcePath.put(1, "background/back_01");
		resourcePath.put(2, "background/back_02");
		resourcePath.put(3, "background/back_03");
		resourcePath.put(4, "background/back_04");
		resourcePath.put(5, "background/back_05");
		resourcePath.put(6, "background/back_06");
		resourcePath.put(7, "background/back_07");
		resourcePath.put(8, "background/back_08");
		resourcePath.put(9, "background/back_09");
		resourcePath.put(10, "background/back_10");
		resourcePath.put(11, "background/back_11");
		resourcePath.put(12, "background/back_12");
		resourcePath.put(13, "background/back_13");
		resourcePath.put(14, "background/back_14");
		resourcePath.put(15, "background/back_15");
		resourcePath.put(16, "background/back_16");
		resourcePath.put(17, "background/back_17");
		resourcePath.put(18, "background/back_18");
		resourcePath.put(19, "background/back_19");
		resourcePath.put(20, "background/back_20");
		resourcePath.put(21, "background/back_21");
		resourcePath.put(22, "background/back_22");
		resourcePath.put(23, "background/back_23");
		resourcePath.put(24, "background/back_24");
		resourcePath.put(25, "background/back_25");
		resourcePath.put(26, "background/back_26");
		resourcePath.put(27, "background/back_27");
		resourcePath.put(28, "background/back_28");
		resourcePath.put(29, "background/back_29");
		resourcePath.put(30, "background/back_30");
		resourcePath.put(31, "background/back_31");
		resourcePath.put(32, "background/back_32");
		resourcePath.put(33, "background/back_33");
		resourcePath.put(34, "background/back_34");
		resourcePath.put(35, "background/back_35");
		resourcePath.put(36, "background/back_36");
		resourcePath.put(37, "background/back_37");
		resourcePath.put(38, "background/back_38");
		resourcePath.put(39, "background/back_39");
		resourcePath.put(40, "background/back_40");
		resourcePath.put(41, "background/back_41");
		resourcePath.put(42, "background/back_42");
		resourcePath.put(43, "background/back_43");
		resourcePath.put(44, "background/back_44");
		resourcePath.put(45, "background/back_45");
		resourcePath.put(46, "background/back_46");
		resourcePath.put(47, "background/back_47");
		resourcePath.put(48, "background/back_48");
		resourcePath.put(49, "background/back_49");
		resourcePath.put(50, "background/back_50");
		resourcePath.put(51, "background/back_51");
		resourcePath.put(52, "background/back_52");
		resourcePath.put(53, "background/back_53");
		resourcePath.put(54, "background/back_54");
		resourcePath.put(55, "background/back_55");
		resourcePath.put(56, "background/back_56");
		resourcePath.put(57, "background/back_57");
		resourcePath.put(58, "background/back_58");
		resourcePath.put(59, "background/back_59");
		resourcePath.put(60, "background/back_60");
		resourcePath.put(61, "background/back_61");
		resourcePath.put(62, "background/back_62");
		resourcePath.put(63, "background/back_63");
		resourcePath.put(64, "background/back_64");
		resourcePath.put(65, "background/back_65");
		resourcePath.put(66, "background/back_66");
		resourcePath.put(67, "background/back_67");
		resourcePath.put(68, "background/back_68");
		resourcePath.put(69, "background/back_69");
		resourcePath.put(70, "background/back_70");
		resourcePath.put(71, "background/back_71");
		resourcePath.put(72, "background/back_72");
		resourcePath.put(73, "background/back_73");
		resourcePath.put(74, "background/back_74");
		resourcePath.put(75, "background/back_75");
		// Event backgrounds start at 101, leaving ids 76 to 100 with no entry; the path suffix is
		// the id minus 100, so 103 gives "background/event_03".
		resourcePath.put(101, "background/event_01");
		resourcePath.put(102, "background/event_02");
		resourcePath.put(103, "background/event_03");
		resourcePath.put(104, "background/event_04");
		resourcePath.put(105, "background/event_05");
		resourcePath.put(106, "background/event_06");
		// BG:e
		
		// Title
		scriptTitle = new HashMap<String, String>();
		// Both prologue scripts, chapter_00 and chapter_01, share one title; from chapter_02 on,
		// each pair of chapters shares one title.
		scriptTitle.put("chapter_00", "プロローグ");
		scriptTitle.put("chapter_01", "プロローグ");
		scriptTitle.put("chapter_02",   "1日目");
		scriptTitle.put("chapter_03",   "1日目");
		scriptTitle.put("chapter_04",   "2日目");
		scriptTitle.put("chapter_05",   "2日目");
		scriptTitle.put("chapter_06",   "3日目");
		scriptTitle.put("chapter_07",   "3日目");
		scriptTitle.put("chapter_08",   "4日目");
		scriptTitle.put("chapter_09",   "4日目");
		scriptTitle.put("chapter_10",   "5日目");
		scriptTitle.put("chapter_11",   "5日目");
		scriptTitle.put("chapter_12",   "6日目");
		// Two extra chapter_12 names exist alongside chapter_12 and all three resolve to the same
		// title, so a lookup needs the exact script name including the suffix.
		scriptTitle.put("chapter_12d",  "6日目");
		scriptTitle.put("chapter_12d2", "6日目");
		scriptTitle.put("chapter_13",   "7日目");
		scriptTitle.put("chapter_14", "エピローグ");
		// Unlockable scripts use the unlock_ prefix and each has its own title.
		scriptTitle.put("unlock_01", "断片集・旋律");
		scriptTitle.put("unlock_02", "断片集・戦慄");
		scriptTitle.put("unlock_03", "断片集・羨立");
		scriptTitle.put("unlock_04", "断片集・殲率");
		scriptTitle.put("unlock_05",  "空が晴れていた場合");
		// All ten dead_list scripts map to one shared title.
		scriptTitle.put("dead_list_01", "説教部屋");
		scriptTitle.put("dead_list_02", "説教部屋");
		scriptTitle.put("dead_list_03", "説教部屋");
		scriptTitle.put("dead_list_04", "説教部屋");
		scriptTitle.put("dead_list_05", "説教部屋");
		scriptTitle.put("dead_list_06", "説教部屋");
		scriptTitle.put("dead_list_07", "説教部屋");
		scriptTitle.put("dead_list_08", "説教部屋");
		scriptTitle.put("dead_list_09", "説教部屋");
		scriptTitle.put("dead_list_10", "説教部屋");
		// Title:e
		
		// Bust
		imgBustPath = new HashMap<Integer, String>();
		// First body variants for ids 1 to 10; the folder prefix of each path also appears in the
		// matching face-part entries further down.
		imgBustPath.put(1, "01rumiko/body_01");
		imgBustPath.put(2, "02otoba/body_01");
		imgBustPath.put(3, "03shinoka/body_01");
		imgBustPath.put(4, "04miya/body_01");
		imgBustPath.put(5, "05asuka/body_01");
		imgBustPath.put(6, "06ryuto/body_01");
		imgBustPath.put(7, "07suzu/body_01");
		imgBustPath.put(8, "08detoneko/body_01");
		imgBustPath.put(9, "09chebbit/body_01");
		imgBustPath.put(10, "10jiji/body_01");
		// Id 11 reuses the 08detoneko folder for a collar image and has no entry in any face-part
		// or offset table.
		imgBustPath.put(11, "08detoneko/collar");
		// Second body variants use id plus 50 and exist only for ids 1 to 7, so 58, 59 and 60
		// return null.
		imgBustPath.put(51, "01rumiko/body_02");
		imgBustPath.put(52, "02otoba/body_02");
		imgBustPath.put(53, "03shinoka/body_02");
		imgBustPath.put(54, "04miya/body_02");
		imgBustPath.put(55, "05asuka/body_02");
		imgBustPath.put(56, "06ryuto/body_02");
		imgBustPath.put(57, "07suzu/body_02");
		// Popup images take ids 301 to 330, with the suffix equal to the id minus 300, so 315
		// gives "popup/I_15"; they have no face parts.
		imgBustPath.put(301, "popup/I_01");
		imgBustPath.put(302, "popup/I_02");
		imgBustPath.put(303, "popup/I_03");
		imgBustPath.put(304, "popup/I_04");
		imgBustPath.put(305, "popup/I_05");
		imgBustPath.put(306, "popup/I_06");
		imgBustPath.put(307, "popup/I_07");
		imgBustPath.put(308, "popup/I_08");
		imgBustPath.put(309, "popup/I_09");
		imgBustPath.put(310, "popup/I_10");
		imgBustPath.put(311, "popup/I_11");
		imgBustPath.put(312, "popup/I_12");
		imgBustPath.put(313, "popup/I_13");
		imgBustPath.put(314, "popup/I_14");
		imgBustPath.put(315, "popup/I_15");
		imgBustPath.put(316, "popup/I_16");
		imgBustPath.put(317, "popup/I_17");
		imgBustPath.put(318, "popup/I_18");
		imgBustPath.put(319, "popup/I_19");
		imgBustPath.put(320, "popup/I_20");
		imgBustPath.put(321, "popup/I_21");
		imgBustPath.put(322, "popup/I_22");
		imgBustPath.put(323, "popup/I_23");
		imgBustPath.put(324, "popup/I_24");
		imgBustPath.put(325, "popup/I_25");
		imgBustPath.put(326, "popup/I_26");
		imgBustPath.put(327, "popup/I_27");
		imgBustPath.put(328, "popup/I_28");
		imgBustPath.put(329, "popup/I_29");
		imgBustPath.put(330, "popup/I_30");
		// 眉毛
		imgBrowPath = new HashMap<Integer, String[]>();
		// The same array object is stored under id 1 and id 51, so both lookups return one
		// instance: imgBrowPath.get(51)[3] and imgBrowPath.get(1)[3] are both "01rumiko/3_brow".
		String[] strBrows = {
				"01rumiko/0_brow",
				"01rumiko/1_brow",
				"01rumiko/2_brow",
				"01rumiko/3_brow",
				"01rumiko/4_brow",
				"01rumiko/5_brow",
				"01rumiko/6_brow"
		};
		imgBrowPath.put(1, strBrows);
		imgBrowPath.put(51, strBrows);
		// Assigning a fresh array to the local leaves the one already stored under 1 and 51
		// unchanged; writing into strBrows elements instead would alter those earlier entries.
		strBrows = new String[] {
				"02otoba/0_brow",
				"02otoba/1_brow",
				"02otoba/2_brow",
				"02otoba/3_brow",
				"02otoba/4_brow",
				"02otoba/5_brow",
				"02otoba/6_brow"
		};
		imgBrowPath.put(2, strBrows);
		imgBrowPath.put(52, strBrows);
		// This id has eight brows, indices 0 to 7, one more than ids 1 and 2.
		strBrows = new String[] {
				"03shinoka/0_brow",
				"03shinoka/1_brow",
				"03shinoka/2_brow",
				"03shinoka/3_brow",
				"03shinoka/4_brow",
				"03shinoka/5_brow",
				"03shinoka/6_brow",
				"03shinoka/7_brow"
		};
		imgBrowPath.put(3, strBrows);
		imgBrowPath.put(53, strBrows);
		strBrows = new String[] {
				"04miya/0_brow",
				"04miya/1_brow",
				"04miya/2_brow",
				"04miya/3_brow",
				"04miya/4_brow",
				"04miya/5_brow",
				"04miya/6_brow",
				"04miya/7_brow"
		};
		imgBrowPath.put(4, strBrows);
		imgBrowPath.put(54, strBrows);
		// Ids 5, 6 and 7 each have five brows, so indices 5 and above throw
		// ArrayIndexOutOfBoundsException for them.
		strBrows = new String[] {
				"05asuka/0_brow",
				"05asuka/1_brow",
				"05asuka/2_brow",
				"05asuka/3_brow",
				"05asuka/4_brow"
		};
		imgBrowPath.put(5, strBrows);
		imgBrowPath.put(55, strBrows);
		strBrows = new String[] {
				"06ryuto/0_brow",
				"06ryuto/1_brow",
				"06ryuto/2_brow",
				"06ryuto/3_brow",
				"06ryuto/4_brow"
		};
		imgBrowPath.put(6, strBrows);
		imgBrowPath.put(56, strBrows);
		strBrows = new String[] {
				"07suzu/0_brow",
				"07suzu/1_brow",
				"07suzu/2_brow",
				"07suzu/3_brow",
				"07suzu/4_brow"
		};
		imgBrowPath.put(7, strBrows);
		imgBrowPath.put(57, strBrows);
		// Id 8 stores face images here instead of brow images and has no id 58 entry.
		strBrows = new String[] {
				"08detoneko/0_face",
				"08detoneko/1_face",
				"08detoneko/2_face"
		};
		imgBrowPath.put(8, strBrows);
		// Id 9 stores eye images in this brow table.
		strBrows = new String[] {
				"09chebbit/0_eyes",
				"09chebbit/1_eyes",
				"09chebbit/2_eyes"
		};
		imgBrowPath.put(9, strBrows);
		// Id 10 has two positions: index 0 holds an empty string and index 1 holds a path.
		strBrows = new String[] {
				"",
				"10jiji/1"
		};
		imgBrowPath.put(10, strBrows);
		
		// 目
		imgEyePath = new HashMap<Integer, String[]>();
		// Eye arrays are built the same way as the brows, one array per character shared by id n
		// and id n + 50; this one has nine entries, indices 0 to 8.
		String[] strEyes = {
				"01rumiko/0_eyes",
				"01rumiko/1_eyes",
				"01rumiko/2_eyes",
				"01rumiko/3_eyes",
				"01rumiko/4_eyes",
				"01rumiko/5_eyes",
				"01rumiko/6_eyes",				
				"01rumiko/7_eyes",
				"01rumiko/8_eyes"
		};
		imgEyePath.put(1, strEyes);
		imgEyePath.put(51, strEyes);
		// Eleven entries, so indices 9 and 10 exist only for ids 2 and 52.
		strEyes = new String[] {
				"02otoba/0_eyes",
				"02otoba/1_eyes",
				"02otoba/2_eyes",
				"02otoba/3_eyes",
				"02otoba/4_eyes",
				"02otoba/5_eyes",
				"02otoba/6_eyes",				
				"02otoba/7_eyes",
				"02otoba/8_eyes",
				"02otoba/9_eyes",
				"02otoba/10_eyes"
		};
		imgEyePath.put(2, strEyes);
		imgEyePath.put(52, strEyes);
		strEyes = new String[] {
				"03shinoka/0_eyes",
				"03shinoka/1_eyes",
				"03shinoka/2_eyes",
				"03shinoka/3_eyes",
				"03shinoka/4_eyes",
				"03shinoka/5_eyes",
				"03shinoka/6_eyes"
		};
		imgEyePath.put(3, strEyes);
		imgEyePath.put(53, strEyes);
		strEyes = new String[] {
				"04miya/0_eyes",
				"04miya/1_eyes",
				"04miya/2_eyes",
				"04miya/3_eyes",
				"04miya/4_eyes",
				"04miya/5_eyes",
				"04miya/6_eyes"
		};
		imgEyePath.put(4, strEyes);
		imgEyePath.put(54, strEyes);
		strEyes = new String[] {
				"05asuka/0_eyes",
				"05asuka/1_eyes",
				"05asuka/2_eyes",
				"05asuka/3_eyes",
				"05asuka/4_eyes"
		};
		imgEyePath.put(5, strEyes);
		imgEyePath.put(55, strEyes);
		strEyes = new String[] {
				"06ryuto/0_eyes",
				"06ryuto/1_eyes",
				"06ryuto/2_eyes",
				"06ryuto/3_eyes",
				"06ryuto/4_eyes"
		};
		imgEyePath.put(6, strEyes);
		imgEyePath.put(56, strEyes);
		// The last eye entry is id 7, so the eye table stops short of the brow table, which also
		// covers ids 8, 9 and 10.
		strEyes = new String[] {
				"07suzu/0_eyes",
				"07suzu/1_eyes",
				"07suzu/2_eyes",
				"07suzu/3_eyes",
				"07suzu/4_eyes",
				"07suzu/5_eyes"
		};
		imgEyePath.put(7, strEyes);
		imgEyePath.put(57, strEyes);
		
		// 口
		imgMouthPath = new HashMap<Integer, String[]>();
		// Mouth arrays follow the same sharing between id n and id n + 50; lengths are 8, 10, 8,
		// 10, 5, 5 and 5 for ids 1 to 7.
		String[] strMouths = {
				"01rumiko/0_mouth",
				"01rumiko/1_mouth",
				"01rumiko/2_mouth",
				"01rumiko/3_mouth",
				"01rumiko/4_mouth",
				"01rumiko/5_mouth",
				"01rumiko/6_mouth",				
				"01rumiko/7_mouth"
		};
		imgMouthPath.put(1, strMouths);
		imgMouthPath.put(51, strMouths);
		strMouths = new String[] {
				"02otoba/0_mouth",
				"02otoba/1_mouth",
				"02otoba/2_mouth",
				"02otoba/3_mouth",
				"02otoba/4_mouth",
				"02otoba/5_mouth",
				"02otoba/6_mouth",				
				"02otoba/7_mouth",
				"02otoba/8_mouth",
				"02otoba/9_mouth"
		};
		imgMouthPath.put(2, strMouths);
		imgMouthPath.put(52, strMouths);
		strMouths = new String[] {
				"03shinoka/0_mouth",
				"03shinoka/1_mouth",
				"03shinoka/2_mouth",
				"03shinoka/3_mouth",
				"03shinoka/4_mouth",
				"03shinoka/5_mouth",
				"03shinoka/6_mouth",				
				"03shinoka/7_mouth"
		};
		imgMouthPath.put(3, strMouths);
		imgMouthPath.put(53, strMouths);
		strMouths = new String[] {
				"04miya/0_mouth",
				"04miya/1_mouth",
				"04miya/2_mouth",
				"04miya/3_mouth",
				"04miya/4_mouth",
				"04miya/5_mouth",
				"04miya/6_mouth",				
				"04miya/7_mouth",
				"04miya/8_mouth",
				"04miya/9_mouth"
		};
		imgMouthPath.put(4, strMouths);
		imgMouthPath.put(54, strMouths);
		strMouths = new String[] {
				"05asuka/0_mouth",
				"05asuka/1_mouth",
				"05asuka/2_mouth",
				"05asuka/3_mouth",
				"05asuka/4_mouth"
		};
		imgMouthPath.put(5, strMouths);
		imgMouthPath.put(55, strMouths);
		strMouths = new String[] {
				"06ryuto/0_mouth",
				"06ryuto/1_mouth",
				"06ryuto/2_mouth",
				"06ryuto/3_mouth",
				"06ryuto/4_mouth"
		};
		imgMouthPath.put(6, strMouths);
		imgMouthPath.put(56, strMouths);
		strMouths = new String[] {
				"07suzu/0_mouth",
				"07suzu/1_mouth",
				"07suzu/2_mouth",
				"07suzu/3_mouth",
				"07suzu/4_mouth"
		};
		imgMouthPath.put(7, strMouths);
		imgMouthPath.put(57, strMouths);
		
		// 顔色
		imgColorPath = new HashMap<Integer, String[]>();
		// Rumiko
		String[] strHairs = {"", "01rumiko/koutyou", "", "01rumiko/black"};
		// Every colour array has exactly four positions, so index 3 is in range for each key,
		// while indices 0 to 2 may hold empty strings.
		imgColorPath.put(1, strHairs);
		imgColorPath.put(51, strHairs);
		
		// This id has a path at index 2, unlike the other colour arrays.
		strHairs = new String[] {"", "02otoba/red", "02otoba/blue", "02otoba/black"};
		imgColorPath.put(2, strHairs);
		imgColorPath.put(52, strHairs);
		strHairs = new String[] {"", "03shinoka/koutyou", "", "03shinoka/black"};
		imgColorPath.put(3, strHairs);
		imgColorPath.put(53, strHairs);
		strHairs = new String[] {"", "04miya/koutyou", "", "04miya/black"};
		imgColorPath.put(4, strHairs);
		imgColorPath.put(54, strHairs);
		strHairs = new String[] {"", "05asuka/red", "", "05asuka/black"};
		imgColorPath.put(5, strHairs);
		imgColorPath.put(55, strHairs);
		// Only index 3 holds a path for ids 6 and 56.
		strHairs = new String[] {"", "", "", "06ryuto/black"};
		imgColorPath.put(6, strHairs);
		imgColorPath.put(56, strHairs);
		strHairs = new String[] {"", "07suzu/red", "", "07suzu/black"};
		imgColorPath.put(7, strHairs);
		imgColorPath.put(57, strHairs);
		
		// items
		imgItemPath = new HashMap<Integer, String[]>();
		// Item arrays vary from zero to two entries, and the array is shared by id n and id n + 50
		// in the same way as the face parts.
		String[] strItems = {"01rumiko/A1_tears", "01rumiko/stampede_red"};
		imgItemPath.put(1, strItems);
		imgItemPath.put(51, strItems);
		strItems = new String[] {"02otoba/A1_true", "02otoba/stampede_red"};
		imgItemPath.put(2, strItems);
		imgItemPath.put(52, strItems);
		strItems = new String[] {"03shinoka/earphone"};
		imgItemPath.put(3, strItems);
		imgItemPath.put(53, strItems);
		// A new empty array is created for each of ids 4 and 5; each is shared with id plus 50 but
		// not with the other.
		strItems = new String[] {};
		imgItemPath.put(4, strItems);
		imgItemPath.put(54, strItems);
		strItems = new String[] {};
		imgItemPath.put(5, strItems);
		imgItemPath.put(55, strItems);
		strItems = new String[] {"06ryuto/A1_megane"};
		imgItemPath.put(6, strItems);
		imgItemPath.put(56, strItems);
		strItems = new String[] {"07suzu/A1_megane"};
		imgItemPath.put(7, strItems);
		imgItemPath.put(57, strItems);
		// detoneko
		strItems = new String[] {"08detoneko/ring"};
		// Id 8 is the only id from 8 to 10 with items, and there is no id 58.
		imgItemPath.put(8, strItems);
		
		// Emotion
		imgEmotionPath = new HashMap<Integer, String>();
		// Emotion ids 1 to 8 map to paths whose suffix is the id in two digits.
		imgEmotionPath.put(1, "emotion/01");
		imgEmotionPath.put(2, "emotion/02");
		imgEmotionPath.put(3, "emotion/03");
		imgEmotionPath.put(4, "emotion/04");
		imgEmotionPath.put(5, "emotion/05");
		imgEmotionPath.put(6, "emotion/06");
		imgEmotionPath.put(7, "emotion/07");
		imgEmotionPath.put(8, "emotion/08");
		// Both offset maps are created before any put, since each bust id fills one entry in each
		// map.
		imgEmotionX = new HashMap<Integer, Integer[]>();
		imgEmotionY = new HashMap<Integer, Integer[]>();
		// Offsets are read as a pair at the same index: for id 1, index 7 gives x -20 and y -45.
		imgEmotionX.put(1, 
				new Integer[] {
					150, 220, 225, 180, 160, 230, 175, -20
				}
		);
		imgEmotionY.put(1, 
				new Integer[] {
					-35, -50, -90, -60, 0, 5, 0, -45
				}
		);
		imgEmotionX.put(2, 
				new Integer[] {
					160, 250, 245, 225, 165, 210, 190, -25
				}
		);
		imgEmotionY.put(2, 
				new Integer[] {
					0, -30, 0, 20, 60, 80, 50, 5
				}
		);
		imgEmotionX.put(3, 
				new Integer[] {
					210, 260, 270, 260, 240, 270, 238, 190
				}
		);
		imgEmotionY.put(3, 
				new Integer[] {
					50, 30, -30, 10, 50, 50, 56, 10
				}
		);
		imgEmotionX.put(4, 
				new Integer[] {
					190, 240, 220, 210, 200, 240, 220, 20
				}
		);
		imgEmotionY.put(4, 
				new Integer[] {
					10, -20, -55, -5, 20, 30, 20, -10
				}
		);
		imgEmotionX.put(5, 
				new Integer[] {
					270, 325, 325, 310, 295, 315, 320, 120
				}
		);
		imgEmotionY.put(5, 
				new Integer[] {
					0, 0, -20, -20, 25, 45, 35, -50
				}
		);
		imgEmotionX.put(6, 
				new Integer[] {
					100, 205, 205, 190, 170, 210, 195, 20
				}
		);
		imgEmotionY.put(6, 
				new Integer[] {
					155, 20, -50, 10, 35, 65, 40, 5
				}
		);
		imgEmotionX.put(7, 
				new Integer[] {
					250, 250, 265, 245, 230, 265, 250, 70
				}
		);
		imgEmotionY.put(7, 
				new Integer[] {
					0, 30, 0, 25, 50, 60, 40, -20
				}
		);
		
		// second body variants use the same offsets
		imgEmotionX.put(51, 
				new Integer[] {
					150, 220, 225, 180, 160, 230, 175, -20
				}
		);
		// Ids 51 to 57 get new arrays holding copies of the values for ids 1 to 7 instead of
		// shared references, so editing one array leaves the other id unchanged.
		imgEmotionY.put(51, 
				new Integer[] {
					-35, -50, -90, -60, 0, 5, 0, -45
				}
		);
		imgEmotionX.put(52, 
				new Integer[] {
					160, 250, 245, 225, 165, 210, 190, -25
				}
		);
		imgEmotionY.put(52, 
				new Integer[] {
					0, -30, 0, 20, 60, 80, 50, 5
				}
		);
		imgEmotionX.put(53, 
				new Integer[] {
					210, 260, 270, 260, 240, 270, 238, 190
				}
		);
		imgEmotionY.put(53, 
				new Integer[] {
					50, 30, -30, 10, 50, 50, 56, 10
				}
		);
		imgEmotionX.put(54, 
				new Integer[] {
					190, 240, 220, 210, 200, 240, 220, 20
				}
		);
		imgEmotionY.put(54, 
				new Integer[] {
					10, -20, -55, -5, 20, 30, 20, -10
				}
		);
		imgEmotionX.put(55, 
				new Integer[] {
					270, 325, 325, 310, 295, 315, 320, 120
				}
		);
		imgEmotionY.put(55, 
				new Integer[] {
					0, 0, -20, -20, 25, 45, 35, -50
				}
		);
		imgEmotionX.put(56, 
				new Integer[] {
					100, 205, 205, 190, 170, 210, 195, 20
				}
		);
		imgEmotionY.put(56, 
				new Integer[] {
					155, 20, -50, 10, 35, 65, 40, 5
				}
		);
		imgEmotionX.put(57, 
				new Integer[] {
					250, 250, 265, 245, 230, 265, 250, 70
				}
		);
		imgEmotionY.put(57, 
				new Integer[] {
					0, 30, 0, 25, 50, 60, 40, -20
				}
		);
		
		// detoneko
		imgEmotionX.put(8, 
				new Integer[] {
					130, 165, 190, 150, 140, 165, 140, -15
				}
		);
		// Id 8 has offsets but no second-variant id 58 here.
		imgEmotionY.put(8, 
				new Integer[] {
					-10, -30, 0, -20, 20, 10, 30, -50
				}
		);
		// chebbit
		imgEmotionX.put(9, 
				new Integer[] {
					215, 270, 280, 245, 85, 270, 260, 75
				}
		);
		// Id 9 offsets; these vertical values lie between -90 and 30.
		imgEmotionY.put(9, 
				new Integer[] {
					-55, -80, -10, -70, -35, -35, 30, -90
				}
		);
		// jiji
		imgEmotionX.put(10, 
				new Integer[] {
					440, 490, 520, 470, 465, 510, 505, 290
				}
		);
		// Id 10 offsets pair with its horizontal values, which run from 290 to 520 and are the
		// largest in this class.
		imgEmotionY.put(10, 
				new Integer[] {
					-10, -30, -20, -10, 30, 30, 40, -70
				}
		);
		
		// Effect
		imgEffectPath = new HashMap<Integer, String[]>();
		// Effect:e
	}
}
