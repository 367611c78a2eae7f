/*
 * Loads and caches the game's images, sprites, bitmap fonts and text bundles in static arrays
 * indexed by the integer ID constants declared below. File paths are built from directory
 * prefixes. initGraphicsDirs must therefore run with the screen size, and initLangDirs with a
 * language code, before any load call; otherwise files are looked up under the root "/". Each load
 * method fills its slot only as the code shown allows, and each free method just nulls the slot,
 * leaving the memory to the garbage collector. loadImage and loadSprite switch the image decoder
 * to ARGB_8888 for some assets and always end by setting it back to ARGB_4444.
 */
package sk.minotra.sjt;

import android.graphics.Bitmap;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.sjt.graphics.GFont;
import sk.minotra.sjt.text.ResourceBundle;

public class Resources {
	/**
	 * IMG_ IDs index resImgs and SPR_ IDs index resSprs. The same number can name different assets
	 * in the two arrays, such as 0 here and in SPR_MNU_BUTTON.
	 */
	public static final int IMG_RES_ROTATION = 0;
	public static final int SPR_MNU_BUTTON = 0;
	public static final int SPR_MNU_ICONS = 1;
	public static final int SPR_MNU_DIALOG = 2;
	public static final int SPR_MNU_ARROWUPDOWN =3;
	public static final int IMG_LANG_EN=2;
	public static final int IMG_LANG_DE=3;
	public static final int IMG_LANG_FR=4;
	public static final int IMG_LANG_IT=5;
	public static final int IMG_LANG_ES=6;
	public static final int IMG_LANG_PT=7;
	public static final int IMG_MNU_BG = 8;
	public static final int IMG_MNU_BGTITLE = 9;
	public static final int IMG_MNU_HAND = 10;
	public static final int IMG_GAM2_BONUSTIME = 11;
	public static final int IMG_GAM3_BG = 12;
	public static final int IMG_GAM3_SELECTOR = 13;
	public static final int IMG_GAM3_BONUSBOMB = 14;
	public static final int IMG_GAM_ICOSCORE = 15;
	public static final int IMG_GAM_ICOLEVEL = 16;
	public static final int IMG_GAM_ICOPAUSE = 17;
	public static final int IMG_GAM_ICOTIME = 18;
	public static final int IMG_GAM_ICOLIFE = 19;
	public static final int IMG_GAM_MENTOR = 20;
	public static final int IMG_ICOMENU = 21;
	public static final int IMG_ICOBACK = 22;
	public static final int IMG_PIC1 = 23;
	public static final int IMG_PIC2 = 24;
	public static final int IMG_PIC3 = 25;
	public static final int IMG_PIC4 = 26;
	public static final int IMG_PIC5 = 27;
	public static final int IMG_PIC6 = 28;
	public static final int IMG_PIC7 = 29;
	public static final int IMG_PIC8 = 30;
	public static final int IMG_PIC9 = 31;
	public static final int IMG_LOCK = 32;
	/**
	 * Length of resImgs. Every IMG_ ID must stay below it, because the load and free methods use
	 * the ID directly as the array index.
	 */
	public static final int TOTAL_IMGS = 33;
	
	public static final int SPR_GAM2_EXPLOSION = 8;
	public static final int SPR_GAM3_QUADS = 9;
	public static final int SPR_GAM3_BONUSMULTI = 10;
	/**
	 * Length of resSprs. SPR_ IDs are used directly as indices, so each one must stay below this
	 * value.
	 */
	public static final int TOTAL_SPRS = 12;
	
	/**
	 * GFONT_ IDs index resGFonts. loadGFont has a case only for these two values.
	 */
	public static final int GFONT_MAIN = 0;
	public static final int GFONT_GAME = 1;
	public static final int TOTAL_GFONTS = 2;
	
	// resources texts
	public static final int TEXT_MAIN = 0;
		// menu labels
		public static final int TEXT_MAIN_INSTRUCTIONS = 1;
		public static final int TEXT_REALY_QUIT = 4;
		public static final int TEXT_MAIN_ENABLE_MUSIC = 3;
		public static final int TEXT_MAIN_YES = 5;
		public static final int TEXT_MAIN_NO = 6;
	
	public static final int TEXT_ABOUT = 10;
	public static final int TEXT_LEVELCOMPLETE = 11;
	public static final int TEXT_GAMECOMPLETE = 12;
	public static final int TEXT_TIMEISUP=13;
	public static final int TEXT_REALY_DELETE=14;
	public static final int TEXT_GAMEOVER=15;
	public static final int TEXT_NEWRECORD=16;
	public static final int TEXT_CONTINUE=17;
	public static final int TEXT_NEWGAME=18;
	public static final int TEXT_GALLERY=19;
	public static final int TEXT_INSTRUCTIONS=20;
	
	public static final int TEXT_HELP=28;
	public static final int TEXT_CONTROLS=30;
	
	public static final int TEXT_SCORE=25;
	public static final int TEXT_PLAY=26;
	public static final int TEXT_MOREGAMES=27;
	
 	public static final int TEXT_SOUNDS=37;
 	public static final int TEXT_MUSIC=36;
 	public static final int TEXT_ON=38;
 	public static final int TEXT_OFF=39;
 	public static final int TEXT_LANGUAGE=40;

	public static final int TEXT_LEVELINFO=45;

	/**
	 * Length of resTexts. loadText and freeText index the array directly with the ID, so at this
	 * length only TEXT_MAIN, which is 0, has a slot.
	 */
	public static final int TOTAL_TEXTS = 1;
	
	// resources flags
	public static boolean sysFont = false;
	
	
	// graphics dirs
	private static String graphicsBaseDir = "/";
	/**
	 * Prefix for assets chosen by the exact width and height. graphicsBaseDir can point at a set
	 * that several screen sizes share, such as /540x960/ for widths 540, 600 and 640.
	 */
	private static String graphicsDisplayDir = "/";
	/**
	 * Prefix for the p1 to p9 pictures. It equals graphicsDisplayDir except at widths 600 and 640,
	 * where initGraphicsDirs sets it to graphicsBaseDir.
	 */
	private static String graphicsWomanDir = "/";
	
	/**
	 * Set by initSeason to one of "1" to "4" from the current date. It starts as "1" until that
	 * method runs.
	 */
	private static String SeasonSuffix="1";	
	
	/**
	 * A null entry means the asset was never loaded, failed to load or was freed. Callers read
	 * these arrays directly, so they must check for null.
	 */
	public static Image [] resImgs = new Image [TOTAL_IMGS];
	public static Sprite [] resSprs = new Sprite [TOTAL_SPRS];
	public static GFont [] resGFonts = new GFont [TOTAL_GFONTS];
	
	// lang dir
	private static String langDir = "/";
	/**
	 * Holds the last ID passed to initLangDirs. It stays empty until that call.
	 */
	public static String langCode="";
	public static ResourceBundle[] resTexts=new ResourceBundle[TOTAL_TEXTS];
	
	/**
	 * Chooses SeasonSuffix from the device's current date. Calendar months are zero-based, so case
	 * 0 is January and case 11 is December. The boundary months check the day, and from that day
	 * on they have no break and fall through into the next season's case. Example: March 20 gives
	 * "4", while March 21 falls into case 3 and gives "1".
	 */
	public static void initSeason(){
		Calendar cal=Calendar.getInstance();
		int day=cal.get(Calendar.DAY_OF_MONTH);
		switch(cal.get(Calendar.MONTH)){
			case 0:case 1://január,február
				SeasonSuffix="4"; // zima
				break;
			case 2:// marec
				// Before the 21st, March keeps the winter value "4". From the 21st, control skips
				// this break and runs case 3.
				if(day<21){
					SeasonSuffix="4";
					break;
				}					
			case 3:case 4:// apríl,máj
				SeasonSuffix="1";// jar
				break;				
			case 5:// jún
				// Before the 21st, June stays "1". From June 21 it falls through into cases 6 and
				// 7 and gets "2".
				if(day<21){
					SeasonSuffix="1";
					break;
				}					
			case 6:case 7:// júl,august
				SeasonSuffix="2";// leto
				break;
			case 8:// september
				// September switches on the 23rd, not the 21st. Example: September 22 gives "2",
				// and September 23 falls into case 9 and gives "3".
				if(day<23){
					SeasonSuffix="2";
					break;
				}					
			case 9:case 10:// október,november
				SeasonSuffix="3";// jeseň
				break;				
			case 11:// december
				// December is the one boundary month without a fall-through. Its else branch sets
				// "4" directly, so December 21 to 31 get the same value as January.
				if(day<21){
					SeasonSuffix="3";
					break;
				}
				else{
					SeasonSuffix="4";// zima
				}
				break;
			// Reached only for a MONTH value outside 0 to 11. It uses the same "1" as the field's
			// initial value.
			default:
				SeasonSuffix="1";
				break;
		}
	}
	
	
	/**
	 * Chooses asset directories first by exact screen width, then by height where one width has
	 * several sets. A width not listed here, such as 720, leaves all three prefixes unchanged,
	 * which means "/" on a first call. Example: 480x854 gets base /480x800/ and display /480x854/
	 * because 854 > 800. 480x700 gets display /480x800/, and 480x640 gets /480x640/.
	 */
	public static void initGraphicsDirs( int screenW, int screenH ) {		
		if( screenW == 240 ) {
			graphicsBaseDir = "/240x320/";
			// A 240 wide screen taller than 320, for example 240x400, takes the taller display
			// set. The base set stays /240x320/ either way.
			if( screenH > 320 ) {
				graphicsDisplayDir = "/240x400/";
			} else {
				graphicsDisplayDir = "/240x320/";
			}
			graphicsWomanDir=graphicsDisplayDir;
		} else if( screenW == 320 ) {
			// Width 320 draws shared assets from the 360x640 set and full-screen assets from
			// /320x480/.
			graphicsBaseDir = "/360x640/";
			graphicsDisplayDir = "/320x480/";
			graphicsWomanDir=graphicsDisplayDir;
		}else if( screenW == 360 ) {
			graphicsBaseDir = "/360x640/";
			graphicsDisplayDir = "/360x640/";
			graphicsWomanDir=graphicsDisplayDir;
		}else if( screenW == 480 ) {
			graphicsBaseDir = "/480x800/";
			if (screenH > 800) {
				graphicsDisplayDir = "/480x854/";
			} else if (screenH > 640) {
				graphicsDisplayDir = "/480x800/";
			}else {
				graphicsDisplayDir = "/480x640/";
			}
			graphicsWomanDir=graphicsDisplayDir;
		} else if( screenW == 540 ) {
			graphicsBaseDir = "/540x960/";
			graphicsDisplayDir = "/540x960/";
			graphicsWomanDir=graphicsDisplayDir;			
		} else if( screenW == 600 ) {
			graphicsBaseDir = "/540x960/";
			graphicsDisplayDir = "/600x1024/";
			// At this width the pictures come from the shared /540x960/ set rather than
			// /600x1024/.
			graphicsWomanDir=graphicsBaseDir;
			
		} else if( screenW == 640 ) {
			graphicsBaseDir = "/540x960/";
			graphicsDisplayDir = "/640x1024/";
			// The same as width 600: pictures come from the base set while full-screen assets use
			// /640x1024/.
			graphicsWomanDir=graphicsBaseDir;
			
		}	
		
	}

	
		
	/**
	 * <pre>createImage(String imgPath)</pre>
	 * Creates an Image from the imgPath
	 * @param imgPath the location of the image
	 * @return the Image created or null if the image was not loaded correctly
	 */	
 	public static Image createImage(String imgPath) {
 		// The result stays null unless Image.createImage returns normally.
 		Image img = null;
 		try {
 			// The path is passed to Common.trace before decoding, so a trace entry appears even
 			// when the load then fails.
 			Common.trace(imgPath);
 			// Catching Throwable also absorbs errors such as OutOfMemoryError for a large file, so
 			// a missing or undecodable image yields null instead of an exception.
 			img = Image.createImage(imgPath);	
 		} catch (Throwable e) {
 			//do nothing
 		}
 		// Printing "null" is the only sign of a failed load. Callers such as loadGFont and
 		// createSprite must cope with the null result.
 		if (img == null){
 			System.out.println("null");
 		}
 		return img;
 	}

 	
	/**
	 * <pre>createSprite(Image src, int columns, int rows)</pre>
	 * Creates a new Sprite
	 * @param src the image that contains the sprite sequence
	 * @param columns the number of frames horizontally
	 * @param rows the number of frames vertically
	 * @return the Sprite created or null if the image was not loaded properly
	 */	
 	public static Sprite createSprite(Image src, int columns, int rows) {
 		Sprite s = null;
 		try {
 			// Frame size comes from integer division. Example: a 300x100 strip with 3 columns and
 			// 1 row gives 100x100 frames. Under MIDP Sprite rules, a width that is not a whole
 			// multiple, such as 301, makes the constructor throw IllegalArgumentException. A null
 			// src throws NullPointerException at getWidth, and zero columns throws
 			// ArithmeticException. All of these are caught here and give null.
 			s = new Sprite(src, src.getWidth() / columns, src.getHeight() / rows);
		} catch (Exception e) {
			//do nothing
		}
 		return s;
 	}	 	

	
	/**
	 * Maps an IMG_ ID to a file under the prefix chosen for that asset. IDs without a case, such
	 * as 1 or values past 32, leave imgPath null. The check below then short-circuits, so nothing
	 * is read and the array is not indexed.
	 */
	public static void loadImage (int imgID)	{
		String imgPath=null;
		switch (imgID){
			case IMG_RES_ROTATION:
				imgPath = graphicsBaseDir + "rot.png";	
				break;
			case IMG_LANG_EN:
				imgPath = graphicsBaseDir + "lang_en.png";
				break;
			case IMG_LANG_DE:
				imgPath = graphicsBaseDir + "lang_de.png";
				break;
			case IMG_LANG_FR:
				imgPath = graphicsBaseDir + "lang_fr.png";
				break;
			case IMG_LANG_IT:
				imgPath = graphicsBaseDir + "lang_it.png";
				break;
			case IMG_LANG_ES:
				imgPath = graphicsBaseDir + "lang_es.png";
				break;
			case IMG_LANG_PT:
				imgPath = graphicsBaseDir + "lang_pt.png";
				break;	
				
			case IMG_MNU_BG:
				imgPath = graphicsDisplayDir + "MnuBg.png";
				break;
			case IMG_MNU_BGTITLE:
				imgPath = graphicsBaseDir + "MnuBgTitle.png";
				break;
			case IMG_MNU_HAND:
				imgPath = graphicsBaseDir + "MnuHand.png";
				break;
			case IMG_GAM2_BONUSTIME:
				imgPath = graphicsBaseDir + "Gam2BonusTime.png";
				break;
			case IMG_GAM3_BG:
			    // This is set before createImage runs at the bottom of the method, so this
			    // background is decoded as ARGB_8888. The reset at the end restores ARGB_4444 for
			    // later loads.
			    Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsDisplayDir + "Gam3Bg.png";
				break;
			case IMG_GAM3_SELECTOR:
				imgPath = graphicsDisplayDir + "Gam3Selector.png";
				break;
			case IMG_GAM3_BONUSBOMB:
				imgPath = graphicsDisplayDir + "Gam3BonusBomb.png";
				break;
			case IMG_GAM_ICOSCORE:
				imgPath = graphicsBaseDir + "GamIcoScore.png";
				break;
			case IMG_GAM_ICOLEVEL:
				imgPath = graphicsBaseDir + "GamIcoLevel.png";
				break;
			case IMG_GAM_ICOPAUSE:
				imgPath = graphicsBaseDir + "GamIcoPause.png";
				break;
			case IMG_GAM_ICOTIME:
				imgPath = graphicsBaseDir + "GamIcoTime.png";
				break;
			case IMG_GAM_ICOLIFE:
				imgPath = graphicsBaseDir + "GamIcoLife.png";
				break;
			case IMG_GAM_MENTOR:
				// Like the background, this picture is decoded at ARGB_8888 for this one load
				// only.
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsBaseDir + "ucitelka.png";
				break;
			case IMG_ICOMENU:
				imgPath = graphicsBaseDir + "bbIconMenu.png";
				break;
			case IMG_ICOBACK:
				imgPath = graphicsBaseDir + "bbIconBack.png";
				break;	
			// Each of the nine pictures is decoded at ARGB_8888 and read from graphicsWomanDir, so
			// at widths 600 and 640 they come from the base set.
			case IMG_PIC1:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p1.png";
				break;
			case IMG_PIC2:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p2.png";
				break;
			case IMG_PIC3:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p3.png";
				break;
			case IMG_PIC4:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p4.png";
				break;
			case IMG_PIC5:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p5.png";
				break;
			case IMG_PIC6:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p6.png";
				break;
			case IMG_PIC7:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p7.png";
				break;
			case IMG_PIC8:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p8.png";
				break;
			case IMG_PIC9:
				Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsWomanDir + "p9.png";
				break;
			case IMG_LOCK:
				imgPath = graphicsBaseDir + "kladka.png";
				break;
				
		}
		// A filled slot is kept as it is, so reloading after a directory change needs freeImage
		// first. A failed load stores null, so calling again retries the file.
		if( imgPath != null && resImgs[imgID] == null ) {
			resImgs[imgID] = createImage(imgPath);
		}
	    // Runs for every ID, including unknown ones, so after any call the decoder is left at
	    // ARGB_4444. Only a case that switches it before createImage gets a different format.
	    Image.setImageConfig(Bitmap.Config.ARGB_4444);
	}
	/**
	 * Drops only this array's reference. Any other holder of the Image keeps it alive. An ID
	 * outside 0 to 32 throws ArrayIndexOutOfBoundsException.
	 */
	public static void freeImage (int imgID)	{
		resImgs[imgID]=null;
	}
	/**
	 * Loads in array order. Repeated IDs cost nothing extra, because loadImage skips filled slots.
	 */
	public static void loadImages (int [] imgsID)	{
		for (int i = 0; i < imgsID.length; i++) {
			loadImage(imgsID [i]);
		}
	}
	/**
	 * Clears each listed slot directly, with the same effect as calling freeImage for each ID.
	 */
	public static void freeImages (int [] imgsID){
		for (int i = 0; i < imgsID.length; i++) {
			resImgs[imgsID [i]]=null;
		}
	}
	
	/**
	 * columns and rows start at 1, and each case sets the frame grid of its strip. Example:
	 * Gam3Quads is cut 4 by 5 into 20 frames. An ID without a case leaves imgPath null, and
	 * nothing is loaded.
	 */
	public static void loadSprite (int sprID)	{
		String imgPath=null;
		int columns=1;
		int rows=1;
		
		switch (sprID){
			case SPR_MNU_BUTTON:
			    // Only the button strip is decoded at ARGB_8888. The other sprites use whatever
			    // format is current, which is ARGB_4444 after any earlier loadImage or loadSprite
			    // call.
			    Image.setImageConfig(Bitmap.Config.ARGB_8888);
				imgPath = graphicsBaseDir + "MnuButton.png";
				columns=3;
				rows=1;
				break;
			case SPR_MNU_ICONS:
				imgPath = graphicsBaseDir + "MnuIcons.png";
				columns=9;
				rows=1;
				break;
			case SPR_MNU_DIALOG:
				imgPath = graphicsBaseDir + "MnuDialog.png";
				columns=3;
				rows=3;
				break;
			case SPR_MNU_ARROWUPDOWN:
				imgPath = graphicsBaseDir + "MnuArrwUpDown.png";
				columns=2;
				rows=1;
				break;
			case SPR_GAM2_EXPLOSION:
				imgPath = graphicsBaseDir + "Gam2Explosion.png";
				columns=6;
				rows=1;
				break;
			case SPR_GAM3_QUADS:
				imgPath = graphicsDisplayDir + "Gam3Quads.png";
				columns=4;
				rows=5;
				break;
			case SPR_GAM3_BONUSMULTI:
				imgPath = graphicsDisplayDir + "Gam3BonusMulti.png";
				columns=5;
				rows=1;
				break;
		}
		if( imgPath != null && resSprs[sprID] == null ) {
			// If createImage fails, createSprite receives null and also returns null. The slot
			// then stays empty, so a later call retries.
			resSprs[sprID] = createSprite(createImage(imgPath),columns,rows);
		}
	    // This is the same unconditional reset as in loadImage, so the ARGB_8888 set for the
	    // button strip does not carry over to later loads.
	    Image.setImageConfig(Bitmap.Config.ARGB_4444);
	}
	/**
	 * Drops this array's reference only. An ID outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void freeSprite (int sprID)	{
		resSprs[sprID]=null;
	}
	/**
	 * Loads in array order. loadSprite ignores repeated IDs once the slot is filled.
	 */
	public static void loadSprites (int [] sprsID)	{
		for (int i = 0; i < sprsID.length; i++) {
			loadSprite(sprsID [i]);
		}
	}
	/**
	 * Nulls each listed slot directly, like freeSprite for each ID.
	 */
	public static void freeSprites (int [] sprsID){
		for (int i = 0; i < sprsID.length; i++) {
			resSprs[sprsID [i]]=null;
		}
	}	
	
	// MENU	
	private static GFont createGFontMenu(Image gFontImg ){ 
		// Builds the menu font from a glyph image whose pixel height selects the width table: 12,
		// 14, 29, 41 or 42. fontCharsWidth[i] is passed to GFont together with fontChars[i], so
		// the two arrays must stay aligned index by index. A character added to fontChars needs a
		// width at the same index in every table.
		char [] 	fontChars 			=  {'A','Æ','B','C','D','Ð','E','F','G','H','I','J','K','L',
			       								'M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
			       								'Á','À','Ä','Å','Â','Ã','Ç','Č','Ď','É','È','Ë','Ê','Í','Ì','Ï','Î','Ľ','Ň','Ñ','Ó','Ò','Ö',
			       								'Ô','Õ','Ú','Ù','Ü','Û','Ů','Ý','Ŕ','Ř','Ś','Š','Ť','Ž','ß','a','æ','b','c','d','ð','e','f','g','h','i','j','k','l',
			       									'm','n','o','p','q','r','s','t','u','v','w','x','y','z','á','à','ä','å','â','ã','ç','č','ď','é','è','ë','ê','í','ì',
			       									'ï','î','ľ','ň','ñ','ó','ò','ö','ô','õ','ú','ù','ü','û','ů','ý','ŕ','ř','ś','š','ť','ž','ß','&','@',
			       									'\\','%','+','=','÷','-','.',',',':','\'','“','!','?','¡','¿','_','0','1','2','3',
			       									'4','5','6','7','8','9','|','©','ę','(',')','/'};			
			       
		short [] fontCharsWidth 		= null;
		short spaceBetweenChars 	= 0;
		// The same code serves every resolution, because each directory set ships its own
		// fontMain.png and only its height differs. Example: a 14 pixel strip gives 'A' a width of
		// 7 and 'Æ' a width of 10.
		switch(gFontImg.getHeight()){	
			case 12: //menu	
				// Only the 12 pixel font adds a 1 pixel gap between characters. Every other height
				// keeps spaceBetweenChars at 0.
				spaceBetweenChars 	= 1;
		        // A fixed-size array filled entry by entry. Any index not assigned keeps Java's
		        // default of 0.
		        fontCharsWidth =  new short [166];
				fontCharsWidth[0] = 5;fontCharsWidth[1] = 8;fontCharsWidth[2] = 4;fontCharsWidth[3] = 5;fontCharsWidth[4] = 4;fontCharsWidth[5] = 4;fontCharsWidth[6] = 4;
				fontCharsWidth[7] = 4;fontCharsWidth[8] = 5;fontCharsWidth[9] = 3;fontCharsWidth[10] = 1;fontCharsWidth[11] = 3;fontCharsWidth[12] = 3;fontCharsWidth[13] = 4;
				fontCharsWidth[14] = 7;fontCharsWidth[15] = 4;fontCharsWidth[16] = 5;fontCharsWidth[17] = 4;fontCharsWidth[18] = 6;fontCharsWidth[19] = 5;fontCharsWidth[20] = 3;
				fontCharsWidth[21] = 5;fontCharsWidth[22] = 4;fontCharsWidth[23] = 5;fontCharsWidth[24] = 7;fontCharsWidth[25] = 5;fontCharsWidth[26] = 5;fontCharsWidth[27] = 4;
				fontCharsWidth[28] = 5;fontCharsWidth[29] = 5;fontCharsWidth[30] = 5;fontCharsWidth[31] = 5;fontCharsWidth[32] = 5;fontCharsWidth[33] = 5;fontCharsWidth[34] = 5;
				fontCharsWidth[35] = 5;fontCharsWidth[36] = 4;fontCharsWidth[37] = 4;fontCharsWidth[38] = 4;fontCharsWidth[39] = 4;fontCharsWidth[40] = 4;fontCharsWidth[41] = 2;
				fontCharsWidth[42] = 2;fontCharsWidth[43] = 3;fontCharsWidth[44] = 3;fontCharsWidth[45] = 4;fontCharsWidth[46] = 4;fontCharsWidth[47] = 4;fontCharsWidth[48] = 5;
				fontCharsWidth[49] = 5;fontCharsWidth[50] = 5;fontCharsWidth[51] = 5;fontCharsWidth[52] = 5;fontCharsWidth[53] = 4;fontCharsWidth[54] = 4;fontCharsWidth[55] = 4;
				fontCharsWidth[56] = 4;fontCharsWidth[57] = 4;fontCharsWidth[58] = 5;fontCharsWidth[59] = 5;fontCharsWidth[60] = 5;fontCharsWidth[61] = 3;fontCharsWidth[62] = 3;
				fontCharsWidth[63] = 5;fontCharsWidth[64] = 4;fontCharsWidth[65] = 4;fontCharsWidth[66] = 4;fontCharsWidth[67] = 7;fontCharsWidth[68] = 4;fontCharsWidth[69] = 4;
				fontCharsWidth[70] = 4;fontCharsWidth[71] = 4;fontCharsWidth[72] = 4;fontCharsWidth[73] = 3;fontCharsWidth[74] = 5;fontCharsWidth[75] = 4;fontCharsWidth[76] = 2;
				fontCharsWidth[77] = 2;fontCharsWidth[78] = 4;fontCharsWidth[79] = 1;fontCharsWidth[80] = 5;fontCharsWidth[81] = 4;fontCharsWidth[82] = 4;fontCharsWidth[83] = 4;
				fontCharsWidth[84] = 4;fontCharsWidth[85] = 3;fontCharsWidth[86] = 3;fontCharsWidth[87] = 3;fontCharsWidth[88] = 4;fontCharsWidth[89] = 5;fontCharsWidth[90] = 7;
				fontCharsWidth[91] = 4;fontCharsWidth[92] = 4;fontCharsWidth[93] = 4;fontCharsWidth[94] = 4;fontCharsWidth[95] = 4;fontCharsWidth[96] = 4;fontCharsWidth[97] = 4;
				fontCharsWidth[98] = 4;fontCharsWidth[99] = 4;fontCharsWidth[100] = 3;fontCharsWidth[101] = 3;fontCharsWidth[102] = 6;fontCharsWidth[103] = 4;fontCharsWidth[104] = 4;
				fontCharsWidth[105] = 4;fontCharsWidth[106] = 4;fontCharsWidth[107] = 2;fontCharsWidth[108] = 2;fontCharsWidth[109] = 3;fontCharsWidth[110] = 3;fontCharsWidth[111] = 3;
				fontCharsWidth[112] = 4;fontCharsWidth[113] = 4;fontCharsWidth[114] = 4;fontCharsWidth[115] = 4;fontCharsWidth[116] = 4;fontCharsWidth[117] = 4;fontCharsWidth[118] = 4;
				fontCharsWidth[119] = 4;fontCharsWidth[120] = 4;fontCharsWidth[121] = 4;fontCharsWidth[122] = 4;fontCharsWidth[123] = 4;fontCharsWidth[124] = 4;fontCharsWidth[125] = 3;
				fontCharsWidth[126] = 3;fontCharsWidth[127] = 3;fontCharsWidth[128] = 3;fontCharsWidth[129] = 4;fontCharsWidth[130] = 4;fontCharsWidth[131] = 4;fontCharsWidth[132] = 5;
				fontCharsWidth[133] = 7;fontCharsWidth[134] = 3;fontCharsWidth[135] = 6;fontCharsWidth[136] = 3;fontCharsWidth[137] = 4;fontCharsWidth[138] = 3;fontCharsWidth[139] = 2;
				fontCharsWidth[140] = 1;fontCharsWidth[141] = 1;fontCharsWidth[142] = 1;fontCharsWidth[143] = 1;fontCharsWidth[144] = 3;fontCharsWidth[145] = 1;fontCharsWidth[146] = 3;
				fontCharsWidth[147] = 1;fontCharsWidth[148] = 3;fontCharsWidth[149] = 5;fontCharsWidth[150] = 4;fontCharsWidth[151] = 2;fontCharsWidth[152] = 4;fontCharsWidth[153] = 3;
				fontCharsWidth[154] = 4;fontCharsWidth[155] = 3;fontCharsWidth[156] = 4;fontCharsWidth[157] = 3;fontCharsWidth[158] = 4;fontCharsWidth[159] = 4;fontCharsWidth[160] = 1;
				fontCharsWidth[161] = 6;fontCharsWidth[163] = 2;fontCharsWidth[164] = 2;fontCharsWidth[165] = 3;
				break;
			case 14://uroven,havideo		
				// The 14 pixel table also has 166 entries set one by one, with the same layout as
				// the 12 pixel table above.
				fontCharsWidth =  new short [166];
				fontCharsWidth[0] = 7;fontCharsWidth[1] = 10;fontCharsWidth[2] = 6;fontCharsWidth[3] = 6;fontCharsWidth[4] = 6;fontCharsWidth[5] = 7;fontCharsWidth[6] = 6;
				fontCharsWidth[7] = 6;fontCharsWidth[8] = 7;fontCharsWidth[9] = 7;fontCharsWidth[10] = 2;fontCharsWidth[11] = 6;fontCharsWidth[12] = 7;fontCharsWidth[13] = 6;
				fontCharsWidth[14] = 9;fontCharsWidth[15] = 7;fontCharsWidth[16] = 7;fontCharsWidth[17] = 6;fontCharsWidth[18] = 8;fontCharsWidth[19] = 6;fontCharsWidth[20] = 5;
				fontCharsWidth[21] = 8;fontCharsWidth[22] = 7;fontCharsWidth[23] = 7;fontCharsWidth[24] = 10;fontCharsWidth[25] = 6;fontCharsWidth[26] = 7;fontCharsWidth[27] = 6;
				fontCharsWidth[28] = 7;fontCharsWidth[29] = 7;fontCharsWidth[30] = 7;fontCharsWidth[31] = 8;fontCharsWidth[32] = 8;fontCharsWidth[33] = 7;fontCharsWidth[34] = 6;
				fontCharsWidth[35] = 6;fontCharsWidth[36] = 7;fontCharsWidth[37] = 6;fontCharsWidth[38] = 6;fontCharsWidth[39] = 6;fontCharsWidth[40] = 5;fontCharsWidth[41] = 3;
				fontCharsWidth[42] = 3;fontCharsWidth[43] = 6;fontCharsWidth[44] = 5;fontCharsWidth[45] = 6;fontCharsWidth[46] = 6;fontCharsWidth[47] = 6;fontCharsWidth[48] = 8;
				fontCharsWidth[49] = 8;fontCharsWidth[50] = 7;fontCharsWidth[51] = 7;fontCharsWidth[52] = 7;fontCharsWidth[53] = 6;fontCharsWidth[54] = 6;fontCharsWidth[55] = 7;
				fontCharsWidth[56] = 7;fontCharsWidth[57] = 6;fontCharsWidth[58] = 7;fontCharsWidth[59] = 7;fontCharsWidth[60] = 7;fontCharsWidth[61] = 5;fontCharsWidth[62] = 6;
				fontCharsWidth[63] = 7;fontCharsWidth[64] = 6;fontCharsWidth[65] = 6;fontCharsWidth[66] = 6;fontCharsWidth[67] = 9;fontCharsWidth[68] = 6;fontCharsWidth[69] = 6;
				fontCharsWidth[70] = 6;fontCharsWidth[71] = 6;fontCharsWidth[72] = 6;fontCharsWidth[73] = 5;fontCharsWidth[74] = 6;fontCharsWidth[75] = 5;fontCharsWidth[76] = 3;
				fontCharsWidth[77] = 4;fontCharsWidth[78] = 6;fontCharsWidth[79] = 3;fontCharsWidth[80] = 8;fontCharsWidth[81] = 6;fontCharsWidth[82] = 6;fontCharsWidth[83] = 6;
				fontCharsWidth[84] = 6;fontCharsWidth[85] = 4;fontCharsWidth[86] = 4;fontCharsWidth[87] = 4;fontCharsWidth[88] = 6;fontCharsWidth[89] = 6;fontCharsWidth[90] = 8;
				fontCharsWidth[91] = 6;fontCharsWidth[92] = 6;fontCharsWidth[93] = 6;fontCharsWidth[94] = 6;fontCharsWidth[95] = 6;fontCharsWidth[96] = 6;fontCharsWidth[97] = 6;
				fontCharsWidth[98] = 5;fontCharsWidth[99] = 6;fontCharsWidth[100] = 6;fontCharsWidth[101] = 6;fontCharsWidth[102] = 8;fontCharsWidth[103] = 6;fontCharsWidth[104] = 6;
				fontCharsWidth[105] = 6;fontCharsWidth[106] = 6;fontCharsWidth[107] = 3;fontCharsWidth[108] = 3;fontCharsWidth[109] = 6;fontCharsWidth[110] = 5;fontCharsWidth[111] = 5;
				fontCharsWidth[112] = 6;fontCharsWidth[113] = 5;fontCharsWidth[114] = 7;fontCharsWidth[115] = 6;fontCharsWidth[116] = 6;fontCharsWidth[117] = 7;fontCharsWidth[118] = 6;
				fontCharsWidth[119] = 6;fontCharsWidth[120] = 6;fontCharsWidth[121] = 5;fontCharsWidth[122] = 6;fontCharsWidth[123] = 5;fontCharsWidth[124] = 6;fontCharsWidth[125] = 5;
				fontCharsWidth[126] = 5;fontCharsWidth[127] = 5;fontCharsWidth[128] = 5;fontCharsWidth[129] = 6;fontCharsWidth[130] = 6;fontCharsWidth[131] = 6;fontCharsWidth[132] = 8;
				fontCharsWidth[133] = 8;fontCharsWidth[134] = 4;fontCharsWidth[135] = 8;fontCharsWidth[136] = 5;fontCharsWidth[137] = 5;fontCharsWidth[138] = 6;fontCharsWidth[139] = 4;
				fontCharsWidth[140] = 3;fontCharsWidth[141] = 3;fontCharsWidth[142] = 2;fontCharsWidth[143] = 2;fontCharsWidth[144] = 5;fontCharsWidth[145] = 2;fontCharsWidth[146] = 4;
				fontCharsWidth[147] = 2;fontCharsWidth[148] = 4;fontCharsWidth[149] = 7;fontCharsWidth[150] = 6;fontCharsWidth[151] = 4;fontCharsWidth[152] = 6;fontCharsWidth[153] = 5;
				fontCharsWidth[154] = 6;fontCharsWidth[155] = 5;fontCharsWidth[156] = 5;fontCharsWidth[157] = 6;fontCharsWidth[158] = 6;fontCharsWidth[159] = 6;fontCharsWidth[160] = 2;
				fontCharsWidth[161] = 8;fontCharsWidth[163] = 3;fontCharsWidth[164] = 3;fontCharsWidth[165] = 4;
				break;
			case 29://zoznam levelov veľký
				// This table is an array literal in fontChars order. For example, 'A' is 17 wide
				// and 'Æ' is 24 wide at this height.
				fontCharsWidth =  new  short [] {17,24,13,15,15,16,13,14,16,15,4,13,15,13,19,15,17,13,19,15,12,17,15,17,24,16,16,13,16,16,17,16,17,17,15,15,15,12,13,13,12,6,6,12,10,13,14,15,17,17,17,17,17,15,14,14,15,14,16,15,15,12,12,16,14,13,13,22,13,13,14,14,14,11,13,13,6,8,13,5,20,13,14,14,14,10,10,9,13,14,21,15,14,13,14,13,13,14,13,13,12,13,18,14,14,14,7,6,12,10,9,13,13,14,14,14,14,14,14,13,13,12,13,13,13,10,11,11,11,15,12,13,17,19,10,18,12,12,12,8,6,6,6,4,11,5,9,5,10,16,14,8,13,13,15,12,13,14,13,13,4,18,14,6,6,10};
				break;
			case 41: //detail levelu
				// The same order at a larger size: 'A' is 22 wide and 'Æ' is 32.
				fontCharsWidth =  new  short[] {22,32,18,20,20,22,17,18,22,20,6,17,20,17,26,19,23,18,26,20,16,22,20,22,31,21,22,18,22,22,22,22,22,22,20,19,20,17,17,16,17,8,8,16,14,17,20,19,22,23,23,23,22,19,20,20,19,20,21,20,20,16,16,21,18,18,17,30,17,16,18,18,18,14,17,17,8,12,17,7,26,17,18,17,18,13,13,13,17,19,27,19,19,17,17,17,17,18,17,17,16,16,24,18,18,18,18,10,8,16,14,11,17,17,19,18,18,18,18,17,17,17,17,17,18,12,14,13,14,19,17,18,22,25,13,23,17,16,17,10,6,8,6,5,15,7,12,7,13,22,19,11,18,16,19,17,17,18,17,17,5,25,18,8,8,13};
				break;
			case 42: //detail levelu maly
				{
					// insert a newline char at position 66
					char [] fontCharsBak = fontChars;
					// Index 66 holds 'a', right after the uppercase block that ends in 'ß'. The
					// '\n' goes between the two blocks, and every later character moves up by one,
					// so in this font 'a' sits at 67. The width table gets a 0 for the '\n' at the
					// same index, so no glyph moves in the strip.
					int idx = 66;
					fontChars = new char [fontCharsBak.length + 1];
					System.arraycopy(fontCharsBak, 0, fontChars, 0, idx);
					fontChars[idx] = '\n';
					System.arraycopy(fontCharsBak, idx, fontChars, idx + 1, fontCharsBak.length - idx);
				}
				// Because of the inserted entry, 'a', now at index 67, reads width 8 from this
				// table. 'A' still reads 10 at index 0.
				fontCharsWidth =  new  short[] {10,15,9,10,10,11,9,9,10,10,3,9,10,8,12,10,11,9,12,10,8,10,9,11,15,10,10,8,10,11,11,10,10,11,10,9,9,8,8,9,9,5,4,8,8,9,10,9,11,11,10,10,10,10,10,9,10,10,10,10,9,8,8,11,9,9,0,8,14,9,8,9,9,9,7,9,8,5,5,9,4,13,8,9,9,9,7,7,7,9,9,13,10,9,9,8,8,8,8,8,8,8,8,11,9,9,10,10,5,4,8,7,6,9,8,9,9,10,9,9,9,9,9,9,8,9,7,7,7,7,9,9,8,11,12,6,11,8,8,9,6,3,4,4,3,7,4,7,3,7,10,10,6,9,8,10,8,9,9,9,9,2,12,9,5,5,6};
				break;
		}
		// The last argument is the first table entry, which is the width of 'A' for every height
		// here. Example: 5 for the 12 pixel font and 17 for the 29 pixel one.
		return new GFont(gFontImg, fontChars, fontCharsWidth, spaceBetweenChars, fontCharsWidth[0]);
	}	
	
	// GAME	
	private static GFont createGFontGame(Image gFontImg ){ 
		// Builds the in-game font, which holds only digits, four symbols and 's'. The strip height
		// picks a table: 6, 7, 11, 19 or 25. Example: at height 11, '0' is 10 wide, '1' is 6 wide
		// and 's' is 7 wide. No extra spacing is ever added between characters.
		char 		[] fontChars = { '0','1','2','3','4','5','6','7','8','9','+','-',':','.','s'};
		short 	[] fontCharsWidth = null;
		short spaceBetweenChars = 0;
		switch(gFontImg.getHeight()){
		case 6:
			fontCharsWidth = new short [] {4,2,4,3,5,3,4,3,4,4,3,2,1,1,3};
			break;
		case 7:
				fontCharsWidth = new short [] {6,3,6,5,7,5,6,6,6,6,5,4,2,2,4};
				break;
		case 11:
				fontCharsWidth = new short [] {10,6,9,8,10,8,9,9,9,9,8,6,4,3,7};
				break;
		case 19:
				fontCharsWidth = new short [] {14,8,14,12,14,12,13,13,13,13,12,8,5,6,11};
				break;
		case 25:
				fontCharsWidth = new short [] {19,11,18,16,19,16,17,18,17,17,17,10,6,6,13};
				break;
		}
		// As with the menu font, the last argument is the first width, which here is the width of
		// '0'.
		return new GFont(gFontImg, fontChars, fontCharsWidth, spaceBetweenChars, fontCharsWidth[0]);
	}	
	

	/**
	 * Does nothing while the slot is filled. Both fonts are read from graphicsBaseDir. A failed
	 * image load leaves the slot null for a later retry. Unlike loadImage, this method never
	 * changes the image decoder format.
	 */
	public static void loadGFont (int gFontID){
		if( resGFonts[gFontID] == null  ) {
			Image gFontsImg;
			switch(gFontID){
				case GFONT_MAIN:
					gFontsImg = createImage (graphicsBaseDir + "fontMain.png");
					if (gFontsImg!=null) 
						resGFonts[gFontID] = createGFontMenu(gFontsImg);
					break;
				case GFONT_GAME:	
					gFontsImg = createImage (graphicsBaseDir + "fontGame.png");
					if (gFontsImg!=null) 
						resGFonts[gFontID] = createGFontGame(gFontsImg);
					break;
			}
		}	
	}
	/**
	 * Nulls only this reference. An ID outside 0 to 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static void freeGFont (int gFontID)	{
		resGFonts[gFontID]=null;
	}
	/**
	 * Loads in array order. Repeated IDs are skipped once their slot is filled.
	 */
	public static void loadGFonts (int [] gFontsID)	{
		for (int i = 0; i < gFontsID.length; i++) {
			loadGFont(gFontsID [i]);
		}
	}
	/**
	 * Nulls each listed slot, like freeGFont for each ID.
	 */
	public static void freeGFonts (int [] gFontsID){
		for (int i = 0; i < gFontsID.length; i++) {
			resGFonts[gFontsID [i]] = null;
		}
	}
	

	
	
	/**
	 * Example: "de" gives langDir "/lang/de/". This must run before loadText, which builds its
	 * path from langDir. Texts already loaded are not reloaded here.
	 */
	public static void initLangDirs(String langID){
		langCode=langID;
		langDir = "/lang/"+langID+"/";
	}	

	/**
	 * Builds the path from langDir, for example "/lang/de/m.csr". Unlike the image loaders, it has
	 * no null check on the slot: every call constructs a new ResourceBundle and replaces the one
	 * stored before.
	 */
	public static void loadText (int textID)	{
		String textPath=null;
		switch (textID){
			case TEXT_MAIN:
				textPath = langDir + "m.csr";
				break;
		}
		resTexts[textID] = new ResourceBundle(X.singleton,textPath);
	}
	/**
	 * Nulls the slot. The next loadText for this ID reads the file again.
	 */
	public static void freeText (int textID)	{
		resTexts[textID]=null;
	}	
	
	
	/**
	 * Clears every slot of the image, sprite and font arrays. resTexts, the directory prefixes,
	 * langCode and SeasonSuffix keep their values, so later loads use the same paths.
	 */
	public static void freeAllResources(){
		for (int i=0; i<resImgs.length;i++)
			resImgs[i]=null;
		for (int i=0; i<resSprs.length;i++)
			resSprs[i]=null;
		for (int i=0; i<resGFonts.length;i++)
			resGFonts[i]=null;
		
	}
	

}
