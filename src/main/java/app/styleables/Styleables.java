/*
 * Holds only public int arrays of attribute resource ids. Each array lists its ids in ascending
 * order, which the framework's styled-attribute lookup expects, so a new id must go in at its
 * sorted place. A value read through one of these arrays is addressed by its position in that
 * array, not by the id.
 */
package app.styleables;

public abstract class Styleables
{
	/**
	 * The same id can sit at different positions in different arrays: 0x7f0300e7 is at index 13
	 * here and 3 in attrsFlow, and 0x7f0301b1 at 26 here and 4 in attrsFlow, so indexes never
	 * carry over between arrays.
	 */
	public static final int[] attrsAppearance = new int[] {
		0x7f030031, 0x7f030032, 0x7f030033, 0x7f030097,
		0x7f030098, 0x7f030099, 0x7f03009a, 0x7f03009b,
		0x7f03009c, 0x7f0300aa, 0x7f0300af, 0x7f0300b0,
		0x7f0300bc, 0x7f0300e7, 0x7f0300ec, 0x7f0300f1,
		0x7f0300f2, 0x7f0300f4, 0x7f0300ff, 0x7f030109,
		0x7f03015e, 0x7f03016a, 0x7f03017b, 0x7f03017f,
		0x7f030180, 0x7f0301ae, 0x7f0301b1, 0x7f0301f6,
		0x7f030200
	};
	/**
	 * Single-id arrays such as this one, attrsCompound and attrsMenu give their only attribute
	 * index 0; this id is also index 0 in attrsLayoutParams.
	 */
	public static final int[] attrsBorder = new int[] {
		0x10100b3
	};
	public static final int[] attrsCompound = new int[] {
		0x101013f
	};
	public static final int[] attrsFlow = new int[] {
		0x7f030031, 0x7f030032, 0x7f030081, 0x7f0300e7,
		0x7f0301b1, 0x7f030200
	};
	public static final int[] attrsGroup = new int[] {
		0x10100f2, 0x7f030054, 0x7f030055, 0x7f030155,
		0x7f030156, 0x7f030167, 0x7f030196, 0x7f030197
	};
	public static final int[] attrsStateListDrawable = new int[] {
		0x101011c, 0x1010194, 0x1010195, 0x1010196,
		0x101030c, 0x101030d
	};
	public static final int[] attrsStateListItem = new int[] {
		0x10100d0, 0x1010199
	};
	public static final int[] attrsStateTransition = new int[] {
		0x1010199, 0x1010449, 0x101044a, 0x101044b
	};
	public static final int[] attrsImageView = new int[] {
		0x1010119, 0x7f0301a1, 0x7f0301f4, 0x7f0301f5
	};
	public static final int[] attrsSeekBar = new int[] {
		0x1010142, 0x7f0301f1, 0x7f0301f2, 0x7f0301f3
	};
	/**
	 * attrsTextHelper and attrsTextView both begin with 0x1010034, so it is index 0 in each while
	 * their other ids differ.
	 */
	public static final int[] attrsTextHelper = new int[] {
		0x1010034, 0x101016d, 0x101016e, 0x101016f,
		0x1010170, 0x1010392, 0x1010393
	};
	public static final int[] attrsTextView = new int[] {
		0x1010034, 0x7f03002c, 0x7f03002d, 0x7f03002e,
		0x7f03002f, 0x7f030030, 0x7f0300d6, 0x7f0300d9,
		0x7f030111, 0x7f030151, 0x7f0301d1
	};
	/**
	 * With 121 ids this is the largest array; 0x1010057 and 0x10100ae lead because they are the
	 * smallest values, and inserting an id shifts the index of every id after it.
	 */
	public static final int[] attrsTheme = new int[] {
		0x1010057, 0x10100ae, 0x7f030000, 0x7f030001,
		0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005,
		0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009,
		0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000e,
		0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012,
		0x7f030013, 0x7f030014, 0x7f030015, 0x7f030016,
		0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a,
		0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e,
		0x7f030021, 0x7f030022, 0x7f030023, 0x7f030024,
		0x7f030025, 0x7f03002b, 0x7f030040, 0x7f03004e,
		0x7f03004f, 0x7f030050, 0x7f030051, 0x7f030052,
		0x7f030056, 0x7f030057, 0x7f030062, 0x7f030067,
		0x7f030087, 0x7f030088, 0x7f030089, 0x7f03008a,
		0x7f03008b, 0x7f03008c, 0x7f03008d, 0x7f03008e,
		0x7f03008f, 0x7f030091, 0x7f0300a3, 0x7f0300ac,
		0x7f0300ad, 0x7f0300ae, 0x7f0300b1, 0x7f0300b3,
		0x7f0300b6, 0x7f0300b7, 0x7f0300b8, 0x7f0300b9,
		0x7f0300ba, 0x7f0300f1, 0x7f0300fe, 0x7f030153,
		0x7f030154, 0x7f030157, 0x7f030158, 0x7f030159,
		0x7f03015a, 0x7f03015b, 0x7f03015c, 0x7f03015d,
		0x7f030172, 0x7f030173, 0x7f030174, 0x7f03017a,
		0x7f03017c, 0x7f030183, 0x7f030184, 0x7f030185,
		0x7f030186, 0x7f03018e, 0x7f03018f, 0x7f030190,
		0x7f030191, 0x7f03019e, 0x7f03019f, 0x7f0301b5,
		0x7f0301dc, 0x7f0301dd, 0x7f0301de, 0x7f0301df,
		0x7f0301e1, 0x7f0301e2, 0x7f0301e3, 0x7f0301e4,
		0x7f0301e7, 0x7f0301e8, 0x7f030203, 0x7f030204,
		0x7f030205, 0x7f030206, 0x7f03020d, 0x7f03020f,
		0x7f030210, 0x7f030211, 0x7f030212, 0x7f030213,
		0x7f030214, 0x7f030215, 0x7f030216, 0x7f030217,
		0x7f030218
	};
	public static final int[] attrsMenu = new int[] {
		0x7f030026
	};
	public static final int[] attrsCheckedTextView = new int[] {
		0x1010107, 0x7f030058, 0x7f030059
	};
	public static final int[] attrsColorStateItem = new int[] {
		0x10100af, 0x10100c4, 0x1010126, 0x1010127,
		0x1010128, 0x7f0300b0, 0x7f0300b2, 0x7f030165,
		0x7f030193
	};
	public static final int[] attrsLayoutParams = new int[] {
		0x10100b3, 0x10100f4, 0x10100f5, 0x1010181
	};
	public static final int[] attrsListPopup = new int[] {
		0x10102ac, 0x10102ad
	};
	public static final int[] attrsMenuGroup = new int[] {
		0x101000e, 0x10100d0, 0x1010194, 0x10101de,
		0x10101df, 0x10101e0
	};
	/**
	 * Thirteen smaller ids precede ten larger ones, keeping ascending order across both ranges for
	 * all 23 entries.
	 */
	public static final int[] attrsMenuItem = new int[] {
		0x1010002, 0x101000e, 0x10100d0, 0x1010106,
		0x1010194, 0x10101de, 0x10101df, 0x10101e1,
		0x10101e2, 0x10101e3, 0x10101e4, 0x10101e5,
		0x101026f, 0x7f03000d, 0x7f03001f, 0x7f030020,
		0x7f030028, 0x7f030096, 0x7f0300fa, 0x7f0300fb,
		0x7f03016c, 0x7f030192, 0x7f030207
	};
	public static final int[] attrsMenuView = new int[] {
		0x10100ae, 0x101012c, 0x101012d, 0x101012e,
		0x101012f, 0x1010130, 0x1010131, 0x7f03017d,
		0x7f0301ac
	};
	public static final int[] attrsPopupWindow = new int[] {
		0x1010176, 0x10102c9, 0x7f03016d
	};
	public static final int[] attrsRecycleListView = new int[] {
		0x7f03016e, 0x7f030171
	};
	public static final int[] attrsSearchView = new int[] {
		0x10100da, 0x101011f, 0x1010220, 0x1010264,
		0x7f03007a, 0x7f030092, 0x7f0300ab, 0x7f0300e5,
		0x7f0300fd, 0x7f030112, 0x7f030181, 0x7f030182,
		0x7f03018c, 0x7f03018d, 0x7f0301ad, 0x7f0301b2,
		0x7f03020e
	};
	public static final int[] attrsSpinner = new int[] {
		0x10100b2, 0x1010176, 0x101017b, 0x1010262,
		0x7f03017b
	};
	public static final int[] attrsTextAppearance = new int[] {
		0x1010095, 0x1010096, 0x1010097, 0x1010098,
		0x101009a, 0x101009b, 0x1010161, 0x1010162,
		0x1010163, 0x1010164, 0x10103ac, 0x7f0300d9,
		0x7f0301d1
	};
	/**
	 * Ascending order holds across the whole array: the two smaller ids lead, then the larger ones
	 * from 0x7f030053 to 0x7f0301ff.
	 */
	public static final int[] attrsToolbar = new int[] {
		0x10100af, 0x1010140, 0x7f030053, 0x7f030082,
		0x7f030083, 0x7f030097, 0x7f030098, 0x7f030099,
		0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f03015e,
		0x7f03015f, 0x7f030163, 0x7f030168, 0x7f030169,
		0x7f03017b, 0x7f0301ae, 0x7f0301af, 0x7f0301b0,
		0x7f0301f6, 0x7f0301f8, 0x7f0301f9, 0x7f0301fa,
		0x7f0301fb, 0x7f0301fc, 0x7f0301fd, 0x7f0301fe,
		0x7f0301ff
	};
	public static final int[] attrsView = new int[] {
		0x1010000, 0x10100da, 0x7f03016f, 0x7f030170,
		0x7f0301ec
	};
	public static final int[] attrsBackgroundHelper = new int[] {
		0x10100d4, 0x7f030034, 0x7f030035
	};
	/**
	 * 0x10100d0 is index 0 here and in attrsStateListItem but index 1 in attrsMenuGroup and 2 in
	 * attrsMenuItem; 0x10100f2 is index 1 here and 0 in attrsGroup.
	 */
	public static final int[] attrsViewStub = new int[] {
		0x10100d0, 0x10100f2, 0x10100f3
	};
}
