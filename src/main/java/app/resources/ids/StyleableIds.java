/*
 * Holds fixed integer tables as static constants: 334 INDEX_ ints whose values lie between 0 and
 * 73, 143 ATTRS_ int arrays, and three fields that alias the Material library's MaterialCheckBox
 * styleable array and two of its indices. Nothing here computes anything; callers read the values
 * directly. The INDEX_ literals are compile-time constants that javac copies into each calling
 * class, while the arrays are built once when this class initializes and are then shared by every
 * reader. No field here ties an INDEX_ constant to a particular ATTRS_ array, so any pairing of a
 * position with an array is made, and must be range-checked, by the caller.
 */
package app.resources.ids;

/**
 * Only static members live here, so nothing needs an instance; final stops subclassing, and the
 * implicit constructor gives an instance no state of its own. Reading an INDEX_ constant does not
 * initialize this class, because Java treats a static final primitive with a literal initializer
 * as a constant variable. The first read of an ATTRS_ array or of TintedCheckBox does initialize
 * it, and that is when every array below is allocated and filled, in textual order.
 */
public final class StyleableIds {
	/**
	 * javac copies the literal 3 into each class that reads INDEX_1, so editing a value here takes
	 * effect elsewhere only after those classes are recompiled as well; a build that recompiles
	 * just this file leaves callers using the old number.
	 */
	public static final int INDEX_1 = 3;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 9;
	/**
	 * INDEX_4, INDEX_7, INDEX_13 and INDEX_14 all hold 0, and many other names repeat values too,
	 * so a value cannot be mapped back to a single name. Because these are constants, a switch
	 * with both case INDEX_4 and case INDEX_7 would not compile: both labels reduce to 0, and Java
	 * rejects duplicate case labels.
	 */
	public static final int INDEX_4 = 0;
	/**
	 * An INDEX_ value works as a position only if it is below the length of the array it is
	 * applied to. INDEX_5 is 50: ATTRS_19 has over a hundred entries, so ATTRS_19[INDEX_5] is in
	 * range, while ATTRS_1 has 29 entries (positions 0 to 28), so ATTRS_1[INDEX_5] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int INDEX_5 = 50;
	public static final int INDEX_6 = 4;
	public static final int INDEX_7 = 0;
	public static final int INDEX_8 = 3;
	/**
	 * INDEX_5, INDEX_9, INDEX_15 and INDEX_23 hold 50, 51, 52 and 53, with lower values
	 * interleaved between them. The number in a name says nothing about the size of its value, so
	 * ordering or bounds checks must use the values themselves.
	 */
	public static final int INDEX_9 = 51;
	public static final int INDEX_10 = 5;
	public static final int INDEX_11 = 1;
	public static final int INDEX_12 = 4;
	public static final int INDEX_13 = 0;
	public static final int INDEX_14 = 0;
	public static final int INDEX_15 = 52;
	public static final int INDEX_16 = 6;
	public static final int INDEX_17 = 0;
	public static final int INDEX_18 = 2;
	public static final int INDEX_19 = 5;
	public static final int INDEX_20 = 1;
	public static final int INDEX_21 = 0;
	public static final int INDEX_22 = 1;
	public static final int INDEX_23 = 53;
	public static final int INDEX_24 = 7;
	public static final int INDEX_25 = 6;
	public static final int INDEX_26 = 2;
	public static final int INDEX_27 = 2;
	public static final int INDEX_28 = 54;
	public static final int INDEX_29 = 8;
	public static final int INDEX_30 = 3;
	public static final int INDEX_31 = 3;
	public static final int INDEX_32 = 55;
	public static final int INDEX_33 = 9;
	public static final int INDEX_34 = 0;
	public static final int INDEX_35 = 0;
	public static final int INDEX_36 = 4;
	public static final int INDEX_37 = 4;
	public static final int INDEX_38 = 56;
	public static final int INDEX_39 = 10;
	public static final int INDEX_40 = 1;
	public static final int INDEX_41 = 1;
	public static final int INDEX_42 = 6;
	public static final int INDEX_43 = 0;
	public static final int INDEX_44 = 5;
	public static final int INDEX_45 = 57;
	public static final int INDEX_46 = 11;
	public static final int INDEX_47 = 2;
	public static final int INDEX_48 = 2;
	public static final int INDEX_49 = 7;
	public static final int INDEX_50 = 6;
	public static final int INDEX_51 = 58;
	public static final int INDEX_52 = 12;
	public static final int INDEX_53 = 3;
	public static final int INDEX_54 = 3;
	public static final int INDEX_55 = 8;
	public static final int INDEX_56 = 7;
	public static final int INDEX_57 = 59;
	public static final int INDEX_58 = 13;
	public static final int INDEX_59 = 4;
	public static final int INDEX_60 = 4;
	public static final int INDEX_61 = 9;
	public static final int INDEX_62 = 0;
	public static final int INDEX_63 = 0;
	public static final int INDEX_64 = 8;
	public static final int INDEX_65 = 60;
	public static final int INDEX_66 = 14;
	public static final int INDEX_67 = 5;
	public static final int INDEX_68 = 5;
	public static final int INDEX_69 = 10;
	public static final int INDEX_70 = 1;
	public static final int INDEX_71 = 9;
	public static final int INDEX_72 = 61;
	public static final int INDEX_73 = 15;
	public static final int INDEX_74 = 6;
	public static final int INDEX_75 = 6;
	public static final int INDEX_76 = 2;
	public static final int INDEX_77 = 10;
	/**
	 * This climbing run goes 60 at INDEX_65, 61 at INDEX_72, then 64 here. No INDEX_ constant in
	 * this class holds 62 or 63, so a table sized or filled by counting consecutive values would
	 * not line up with these constants.
	 */
	public static final int INDEX_78 = 64;
	public static final int INDEX_79 = 16;
	public static final int INDEX_80 = 7;
	public static final int INDEX_81 = 7;
	public static final int INDEX_82 = 3;
	public static final int INDEX_83 = 11;
	public static final int INDEX_84 = 65;
	public static final int INDEX_85 = 17;
	public static final int INDEX_86 = 8;
	public static final int INDEX_87 = 8;
	public static final int INDEX_88 = 0;
	public static final int INDEX_89 = 4;
	public static final int INDEX_90 = 12;
	public static final int INDEX_91 = 66;
	public static final int INDEX_92 = 18;
	public static final int INDEX_93 = 9;
	public static final int INDEX_94 = 9;
	public static final int INDEX_95 = 0;
	public static final int INDEX_96 = 1;
	public static final int INDEX_97 = 5;
	public static final int INDEX_98 = 13;
	public static final int INDEX_99 = 67;
	public static final int INDEX_100 = 19;
	public static final int INDEX_101 = 10;
	public static final int INDEX_102 = 10;
	public static final int INDEX_103 = 1;
	public static final int INDEX_104 = 2;
	public static final int INDEX_105 = 6;
	public static final int INDEX_106 = 14;
	public static final int INDEX_107 = 68;
	public static final int INDEX_108 = 20;
	public static final int INDEX_109 = 11;
	public static final int INDEX_110 = 11;
	public static final int INDEX_111 = 3;
	public static final int INDEX_112 = 7;
	public static final int INDEX_113 = 15;
	public static final int INDEX_114 = 69;
	public static final int INDEX_115 = 21;
	public static final int INDEX_116 = 12;
	public static final int INDEX_117 = 12;
	public static final int INDEX_118 = 0;
	public static final int INDEX_119 = 4;
	public static final int INDEX_120 = 8;
	public static final int INDEX_121 = 16;
	public static final int INDEX_122 = 70;
	public static final int INDEX_123 = 22;
	public static final int INDEX_124 = 13;
	public static final int INDEX_125 = 0;
	public static final int INDEX_126 = 13;
	public static final int INDEX_127 = 1;
	public static final int INDEX_128 = 5;
	public static final int INDEX_129 = 9;
	public static final int INDEX_130 = 17;
	public static final int INDEX_131 = 71;
	public static final int INDEX_132 = 23;
	public static final int INDEX_133 = 14;
	public static final int INDEX_134 = 1;
	public static final int INDEX_135 = 14;
	public static final int INDEX_136 = 6;
	public static final int INDEX_137 = 10;
	public static final int INDEX_138 = 18;
	public static final int INDEX_139 = 72;
	public static final int INDEX_140 = 24;
	public static final int INDEX_141 = 15;
	public static final int INDEX_142 = 15;
	public static final int INDEX_143 = 7;
	public static final int INDEX_144 = 11;
	public static final int INDEX_145 = 19;
	/**
	 * At 73, this is the largest INDEX_ value; all 334 constants fall between 0 and 73, and none
	 * is negative. Any array it is used with needs at least 74 entries. ATTRS_19 has enough, but
	 * ATTRS_18 has only 22, so ATTRS_18[INDEX_146] throws.
	 */
	public static final int INDEX_146 = 73;
	public static final int INDEX_147 = 25;
	public static final int INDEX_148 = 16;
	public static final int INDEX_149 = 16;
	public static final int INDEX_150 = 0;
	public static final int INDEX_151 = 8;
	public static final int INDEX_152 = 12;
	public static final int INDEX_153 = 20;
	public static final int INDEX_154 = 26;
	public static final int INDEX_155 = 17;
	public static final int INDEX_156 = 0;
	public static final int INDEX_157 = 19;
	public static final int INDEX_158 = 1;
	public static final int INDEX_159 = 9;
	public static final int INDEX_160 = 13;
	public static final int INDEX_161 = 21;
	public static final int INDEX_162 = 0;
	public static final int INDEX_163 = 18;
	public static final int INDEX_164 = 20;
	public static final int INDEX_165 = 2;
	public static final int INDEX_166 = 14;
	public static final int INDEX_167 = 22;
	public static final int INDEX_168 = 1;
	public static final int INDEX_169 = 19;
	public static final int INDEX_170 = 21;
	public static final int INDEX_171 = 0;
	public static final int INDEX_172 = 15;
	public static final int INDEX_173 = 23;
	public static final int INDEX_174 = 2;
	public static final int INDEX_175 = 20;
	public static final int INDEX_176 = 0;
	public static final int INDEX_177 = 1;
	public static final int INDEX_178 = 16;
	public static final int INDEX_179 = 24;
	public static final int INDEX_180 = 21;
	public static final int INDEX_181 = 0;
	public static final int INDEX_182 = 1;
	public static final int INDEX_183 = 2;
	public static final int INDEX_184 = 17;
	public static final int INDEX_185 = 25;
	public static final int INDEX_186 = 0;
	public static final int INDEX_187 = 22;
	/**
	 * INDEX_188 to INDEX_191 hold 0, 1, 2 and 3 in order, while INDEX_186 just above is also 0.
	 * Equal values under different names are interchangeable to the compiler, so changing one of
	 * these names' values changes nothing for code written against the others.
	 */
	public static final int INDEX_188 = 0;
	public static final int INDEX_189 = 1;
	public static final int INDEX_190 = 2;
	public static final int INDEX_191 = 3;
	public static final int INDEX_192 = 18;
	public static final int INDEX_193 = 26;
	public static final int INDEX_194 = 1;
	public static final int INDEX_195 = 23;
	public static final int INDEX_196 = 1;
	public static final int INDEX_197 = 2;
	public static final int INDEX_198 = 4;
	public static final int INDEX_199 = 19;
	public static final int INDEX_200 = 27;
	public static final int INDEX_201 = 2;
	public static final int INDEX_202 = 24;
	public static final int INDEX_203 = 2;
	public static final int INDEX_204 = 3;
	public static final int INDEX_205 = 5;
	public static final int INDEX_206 = 20;
	public static final int INDEX_207 = 28;
	public static final int INDEX_208 = 3;
	public static final int INDEX_209 = 25;
	public static final int INDEX_210 = 0;
	public static final int INDEX_211 = 6;
	public static final int INDEX_212 = 21;
	public static final int INDEX_213 = 29;
	public static final int INDEX_214 = 4;
	public static final int INDEX_215 = 26;
	public static final int INDEX_216 = 1;
	public static final int INDEX_217 = 1;
	public static final int INDEX_218 = 9;
	public static final int INDEX_219 = 22;
	public static final int INDEX_220 = 30;
	public static final int INDEX_221 = 5;
	public static final int INDEX_222 = 27;
	public static final int INDEX_223 = 2;
	public static final int INDEX_224 = 2;
	public static final int INDEX_225 = 10;
	public static final int INDEX_226 = 23;
	public static final int INDEX_227 = 31;
	public static final int INDEX_228 = 6;
	public static final int INDEX_229 = 28;
	public static final int INDEX_230 = 3;
	public static final int INDEX_231 = 3;
	public static final int INDEX_232 = 24;
	public static final int INDEX_233 = 32;
	public static final int INDEX_234 = 7;
	public static final int INDEX_235 = 29;
	public static final int INDEX_236 = 4;
	public static final int INDEX_237 = 4;
	public static final int INDEX_238 = 2;
	public static final int INDEX_239 = 25;
	public static final int INDEX_240 = 33;
	public static final int INDEX_241 = 8;
	public static final int INDEX_242 = 30;
	public static final int INDEX_243 = 5;
	public static final int INDEX_244 = 3;
	public static final int INDEX_245 = 26;
	public static final int INDEX_246 = 34;
	public static final int INDEX_247 = 9;
	public static final int INDEX_248 = 31;
	public static final int INDEX_249 = 7;
	public static final int INDEX_250 = 4;
	public static final int INDEX_251 = 35;
	public static final int INDEX_252 = 10;
	public static final int INDEX_253 = 32;
	public static final int INDEX_254 = 8;
	public static final int INDEX_255 = 5;
	public static final int INDEX_256 = 0;
	public static final int INDEX_257 = 36;
	public static final int INDEX_258 = 0;
	public static final int INDEX_259 = 11;
	public static final int INDEX_260 = 33;
	public static final int INDEX_261 = 9;
	public static final int INDEX_262 = 6;
	public static final int INDEX_263 = 1;
	public static final int INDEX_264 = 37;
	public static final int INDEX_265 = 1;
	public static final int INDEX_266 = 12;
	public static final int INDEX_267 = 34;
	public static final int INDEX_268 = 10;
	public static final int INDEX_269 = 2;
	public static final int INDEX_270 = 38;
	public static final int INDEX_271 = 2;
	public static final int INDEX_272 = 13;
	public static final int INDEX_273 = 35;
	public static final int INDEX_274 = 3;
	public static final int INDEX_275 = 39;
	public static final int INDEX_276 = 14;
	public static final int INDEX_277 = 36;
	public static final int INDEX_278 = 0;
	public static final int INDEX_279 = 4;
	public static final int INDEX_280 = 40;
	public static final int INDEX_281 = 15;
	public static final int INDEX_282 = 37;
	public static final int INDEX_283 = 1;
	public static final int INDEX_284 = 0;
	public static final int INDEX_285 = 5;
	public static final int INDEX_286 = 41;
	public static final int INDEX_287 = 16;
	public static final int INDEX_288 = 39;
	public static final int INDEX_289 = 2;
	public static final int INDEX_290 = 1;
	public static final int INDEX_291 = 6;
	public static final int INDEX_292 = 42;
	public static final int INDEX_293 = 17;
	public static final int INDEX_294 = 40;
	public static final int INDEX_295 = 3;
	public static final int INDEX_296 = 2;
	public static final int INDEX_297 = 7;
	public static final int INDEX_298 = 43;
	public static final int INDEX_299 = 18;
	public static final int INDEX_300 = 41;
	public static final int INDEX_301 = 4;
	public static final int INDEX_302 = 3;
	public static final int INDEX_303 = 8;
	public static final int INDEX_304 = 44;
	public static final int INDEX_305 = 19;
	public static final int INDEX_306 = 5;
	public static final int INDEX_307 = 4;
	public static final int INDEX_308 = 9;
	public static final int INDEX_309 = 45;
	public static final int INDEX_310 = 20;
	public static final int INDEX_311 = 6;
	public static final int INDEX_312 = 5;
	public static final int INDEX_313 = 10;
	public static final int INDEX_314 = 46;
	public static final int INDEX_315 = 0;
	public static final int INDEX_316 = 21;
	public static final int INDEX_317 = 7;
	public static final int INDEX_318 = 6;
	public static final int INDEX_319 = 12;
	public static final int INDEX_320 = 47;
	public static final int INDEX_321 = 1;
	public static final int INDEX_322 = 23;
	public static final int INDEX_323 = 0;
	public static final int INDEX_324 = 0;
	public static final int INDEX_325 = 8;
	public static final int INDEX_326 = 7;
	public static final int INDEX_327 = 14;
	public static final int INDEX_328 = 48;
	public static final int INDEX_329 = 2;
	public static final int INDEX_330 = 1;
	public static final int INDEX_331 = 1;
	public static final int INDEX_332 = 9;
	public static final int INDEX_333 = 8;
	/**
	 * This is the last of the 334 index constants. A new one needs a fresh name and a value, and
	 * nothing in this class checks that the value fits the array it will be paired with, so that
	 * bound must be checked wherever the pairing is made.
	 */
	public static final int INDEX_334 = 49;

	/**
	 * 29 entries, at positions 0 to 28. The same value can sit at different positions in different
	 * arrays: 2130969157 is at position 13 here but at position 3 in ATTRS_5, so a position means
	 * something only together with the array it was taken from.
	 */
	public static final int[] ATTRS_1 = new int[] {
			2130968648, 2130968659, 2130968660, 2130968932, 2130968933,
			2130968934, 2130968935, 2130968936, 2130968937, 2130968982,
			2130969001, 2130969002, 2130969034, 2130969157, 2130969165,
			2130969173, 2130969174, 2130969179, 2130969198, 2130969229,
			2130969360, 2130969496, 2130969546, 2130969555, 2130969556,
			2130969690, 2130969694, 2130969849, 2130969863 };

	/**
	 * final fixes which array each ATTRS_ field refers to, not its contents. Every element stays
	 * writable, and because all readers share the one instance, a write through any of them
	 * changes the value everyone sees for as long as the class stays loaded. Code that needs a
	 * changed copy must clone() it first. This array has one entry, so only position 0 is valid;
	 * 16842931 also leads ATTRS_44, ATTRS_69 and ATTRS_102.
	 */
	public static final int[] ATTRS_2 = new int[] { 16842931 };

	/**
	 * One entry. 16843071 is also the first element of ATTRS_27, where 16843072 and further values
	 * follow it.
	 */
	public static final int[] ATTRS_3 = new int[] { 16843071 };

	/**
	 * Zero entries: any index, including 0, throws ArrayIndexOutOfBoundsException, and a loop
	 * bounded by length runs no times. ATTRS_14 is also empty but is a separate array object, so
	 * ATTRS_4 == ATTRS_14 is false even though Arrays.equals reports the two as equal.
	 */
	public static final int[] ATTRS_4 = new int[] {};

	/**
	 * Six entries. Positions 0 and 1 hold the same two values as positions 0 and 1 of ATTRS_1, but
	 * after that the arrays differ: position 2 here is 2130968844, which ATTRS_1 does not contain,
	 * and 2130969157 moves from position 13 there to position 3 here.
	 */
	public static final int[] ATTRS_5 = new int[] { 2130968648, 2130968659,
			2130968844, 2130969157, 2130969694, 2130969863 };

	public static final int[] ATTRS_6 = new int[] { 2130969061, 2130969213 };

	public static final int[] ATTRS_7 = new int[] { 16842994, 2130968730,
			2130968733, 2130969347, 2130969348, 2130969492, 2130969627,
			2130969635 };

	/**
	 * Holds exactly the values of ATTRS_124, in the same order, yet the two fields point at
	 * separate arrays: == between them is false, Arrays.equals is true, and writing into one
	 * leaves the other unchanged.
	 */
	public static final int[] ATTRS_8 = new int[] { 16843036, 16843156, 16843157,
			16843158, 16843532, 16843533 };

	/**
	 * Two entries. 16843161 sits at position 1 here but at position 0 in both ATTRS_10 and
	 * ATTRS_125, so no single index reads it from all three arrays.
	 */
	public static final int[] ATTRS_9 = new int[] { 16842960, 16843161 };

	public static final int[] ATTRS_10 = new int[] { 16843161, 16843849,
			16843850, 16843851 };

	/**
	 * Nine entries. The three values below 2130000000 come first and the six above it follow, the
	 * same lower-then-higher layout as in ATTRS_7.
	 */
	public static final int[] ATTRS_11 = new int[] { 16842964, 16843919,
			16844096, 2130969034, 2130969062, 2130969336, 2130969337,
			2130969338, 2130969680 };

	public static final int[] ATTRS_12 = new int[] { 2130969670, 2130969671,
			2130969675, 2130969676 };

	public static final int[] ATTRS_13 = new int[] { 2130969332, 2130969333,
			2130969334 };

	/**
	 * Empty like ATTRS_4, with length 0, so code that reads a position from it must check length
	 * first.
	 */
	public static final int[] ATTRS_14 = new int[] {};

	public static final int[] ATTRS_15 = new int[] { 16843033, 2130969655,
			2130969846, 2130969847 };

	public static final int[] ATTRS_16 = new int[] { 16843074, 2130969835,
			2130969836, 2130969837 };

	public static final int[] ATTRS_17 = new int[] { 16842804, 16843117,
			16843118, 16843119, 16843120, 16843666, 16843667 };

	/**
	 * 22 entries, at positions 0 to 21. Index values above 21, such as INDEX_5 (50) or INDEX_146
	 * (73), fall outside this array.
	 */
	public static final int[] ATTRS_18 = new int[] { 16842804, 2130968641,
			2130968642, 2130968643, 2130968644, 2130968645, 2130969014,
			2130969015, 2130969016, 2130969017, 2130969019, 2130969020,
			2130969021, 2130969022, 2130969038, 2130969094, 2130969132,
			2130969141, 2130969257, 2130969340, 2130969746, 2130969804 };

	/**
	 * Over a hundred entries, beginning with two values below 2130000000. Inserting or removing an
	 * entry here shifts every later entry one place, so a stored position past the edit would then
	 * read a neighbouring value instead of the intended one.
	 */
	public static final int[] ATTRS_19 = new int[] { 16842839, 16842926,
			2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
			2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
			2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
			2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
			2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
			2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
			2130968609, 2130968610, 2130968615, 2130968617, 2130968618,
			2130968619, 2130968620, 2130968639, 2130968703, 2130968722,
			2130968723, 2130968724, 2130968725, 2130968726, 2130968735,
			2130968736, 2130968786, 2130968797, 2130968857, 2130968859,
			2130968860, 2130968862, 2130968863, 2130968864, 2130968865,
			2130968892, 2130968894, 2130968916, 2130968947, 2130968998,
			2130968999, 2130969000, 2130969004, 2130969009, 2130969027,
			2130969028, 2130969031, 2130969032, 2130969033, 2130969173,
			2130969192, 2130969343, 2130969344, 2130969345, 2130969346,
			2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
			2130969354, 2130969355, 2130969356, 2130969357, 2130969523,
			2130969524, 2130969525, 2130969545, 2130969547, 2130969566,
			2130969568, 2130969569, 2130969570, 2130969595, 2130969596,
			2130969597, 2130969598, 2130969647, 2130969648, 2130969703,
			2130969769, 2130969771, 2130969772, 2130969773, 2130969775,
			2130969776, 2130969777, 2130969778, 2130969790, 2130969791,
			2130969870, 2130969871, 2130969873, 2130969874, 2130969926,
			2130969940, 2130969941, 2130969942, 2130969943, 2130969944,
			2130969945, 2130969946, 2130969947, 2130969948, 2130969949 };

	public static final int[] ATTRS_20 = new int[] { 2130968637, 2130968649,
			2130968663, 2130968664, 2130968665, 2130968666, 2130968667,
			2130968669, 2130968670, 2130968671, 2130968672, 2130968673,
			2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
			2130968679, 2130969175, 2130969176, 2130969256, 2130969423,
			2130969427, 2130969502, 2130969504, 2130969924, 2130969925 };

	public static final int[] ATTRS_21 = new int[] { 16843065, 2130969162,
			2130969199, 2130969436, 2130969620, 2130969622, 2130969883,
			2130969886, 2130969891 };

	public static final int[] ATTRS_22 = new int[] { 2130968616, 2130968661,
			2130969034, 2130969080, 2130969081, 2130969082, 2130969083,
			2130969084, 2130969085, 2130969086, 2130969166, 2130969432,
			2130969495, 2130969515, 2130969517, 2130969518, 2130969580 };

	public static final int[] ATTRS_23 = new int[] { 16843072, 2130968922,
			2130969223, 2130969607, 2130969615 };

	public static final int[] ATTRS_24 = new int[] { 16843039, 16843040,
			16843840, 2130968661, 2130968686, 2130968687, 2130968688,
			2130968689, 2130968690, 2130968692, 2130968693, 2130968694,
			2130968695, 2130969148, 2130969370, 2130969371, 2130969372,
			2130969515, 2130969517, 2130969518, 2130969522, 2130969607,
			2130969615, 2130969619 };

	public static final int[] ATTRS_25 = new int[] { 2130968621 };

	public static final int[] ATTRS_26 = new int[] { 2130969565, 2130969618 };

	public static final int[] ATTRS_27 = new int[] { 16843071, 16843072,
			2130968761, 2130968762, 2130968763, 2130968765, 2130968766,
			2130968768, 2130968938, 2130968939, 2130968941, 2130968942,
			2130968944 };

	public static final int[] ATTRS_28 = new int[] { 2130968770, 2130968771,
			2130968772, 2130968773, 2130968774, 2130968775, 2130968776,
			2130968777, 2130968778, 2130968779, 2130968780 };

	public static final int[] ATTRS_29 = new int[] { 16843016, 2130968783,
			2130968784, 2130968785 };

	public static final int[] ATTRS_30 = new int[] { 16842804, 16842901,
			16842904, 16842923, 16843039, 16843087, 16843237, 2130968789,
			2130968790, 2130968794, 2130968795, 2130968798, 2130968799,
			2130968800, 2130968802, 2130968803, 2130968804, 2130968805,
			2130968806, 2130968807, 2130968808, 2130968813, 2130968814,
			2130968815, 2130968817, 2130968837, 2130968838, 2130968839,
			2130968840, 2130968841, 2130968842, 2130968843, 2130969050,
			2130969163, 2130969180, 2130969184, 2130969582, 2130969607,
			2130969615, 2130969624, 2130969792, 2130969810 };

	public static final int[] ATTRS_31 = new int[] { 2130968788, 2130968809,
			2130968810, 2130968811, 2130969599, 2130969636, 2130969637 };

	public static final int[] ATTRS_32 = new int[] { 2130969200, 2130969203,
			2130969204 };

	public static final int[] ATTRS_33 = new int[] { 2130968833, 2130968836 };

	public static final int[] ATTRS_34 = new int[] { 2130968834, 2130969401,
			2130969601 };

	public static final int[] ATTRS_35 = new int[] { 2130968848, 2130968849,
			2130968850, 2130968945, 2130969064, 2130969065, 2130969066,
			2130969067, 2130969068, 2130969069, 2130969070, 2130969071,
			2130969079, 2130969143, 2130969426, 2130969589, 2130969591,
			2130969681, 2130969849, 2130969851, 2130969852, 2130969859,
			2130969862, 2130969869 };

	public static final int[] ATTRS_36 = new int[] { 2130969270, 2130969271 };

	public static final int[] ATTRS_37 = new int[] { 16843173, 16843551,
			16844359, 2130968622, 2130969252 };

	public static final int[] ATTRS_38 = new int[] { 16843015, 2130968727,
			2130968737, 2130968738 };

	/**
	 * ATTRS_39, ATTRS_40 and ATTRS_42 share long runs of consecutive values from 2130969272
	 * onward, but they are different lists. ATTRS_40 includes 2130969264 and 2130969331, which
	 * this array lacks, and ATTRS_42 lacks 2130969290 and 2130969313, which this array has. A
	 * position valid in one of the three therefore need not hold the same value in another.
	 */
	public static final int[] ATTRS_39 = new int[] { 16842948, 16842960,
			16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
			16843002, 16843039, 16843040, 16843071, 16843072, 16843551,
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
			16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
			16843840, 2130968626, 2130968629, 2130968681, 2130968682,
			2130968683, 2130968782, 2130968927, 2130968928, 2130969013,
			2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
			2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
			2130969122, 2130969123, 2130969124, 2130969126, 2130969127,
			2130969128, 2130969129, 2130969130, 2130969150, 2130969272,
			2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
			2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
			2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
			2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
			2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
			2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
			2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
			2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
			2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
			2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
			2130969324, 2130969325, 2130969326, 2130969327, 2130969330,
			2130969335, 2130969486, 2130969487, 2130969531, 2130969538,
			2130969543, 2130969560, 2130969561, 2130969562, 2130969896,
			2130969898, 2130969900, 2130969931 };

	public static final int[] ATTRS_40 = new int[] { 16842948, 16842965,
			16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
			16842997, 16842998, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843699, 16843700,
			16843701, 16843702, 16843840, 16844091, 16844092, 2130968681,
			2130968682, 2130968683, 2130968782, 2130968823, 2130968824,
			2130968825, 2130968826, 2130968827, 2130968924, 2130968927,
			2130968928, 2130969112, 2130969113, 2130969114, 2130969115,
			2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
			2130969121, 2130969122, 2130969123, 2130969124, 2130969126,
			2130969127, 2130969128, 2130969129, 2130969130, 2130969150,
			2130969264, 2130969272, 2130969273, 2130969274, 2130969275,
			2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
			2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
			2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
			2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
			2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
			2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
			2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
			2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
			2130969316, 2130969317, 2130969319, 2130969320, 2130969321,
			2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
			2130969327, 2130969330, 2130969331, 2130969335 };

	public static final int[] ATTRS_41 = new int[] { 2130968930, 2130969542 };

	/**
	 * There is no 2130969290 between 2130969289 and 2130969291 here, and 2130969313 is absent as
	 * well. Within the run this array shares with ATTRS_39, each entry after one of those gaps
	 * therefore sits one place earlier, relative to the run's start, than it does in ATTRS_39.
	 */
	public static final int[] ATTRS_42 = new int[] { 16842948, 16842960,
			16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
			16843002, 16843039, 16843040, 16843071, 16843072, 16843189,
			16843190, 16843551, 16843552, 16843553, 16843554, 16843555,
			16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
			16843702, 16843770, 16843840, 2130968626, 2130968629, 2130968681,
			2130968682, 2130968683, 2130968782, 2130968923, 2130968927,
			2130968928, 2130968997, 2130969013, 2130969112, 2130969113,
			2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
			2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
			2130969124, 2130969126, 2130969127, 2130969128, 2130969129,
			2130969130, 2130969150, 2130969272, 2130969273, 2130969274,
			2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
			2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
			2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
			2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
			2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
			2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
			2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
			2130969311, 2130969312, 2130969314, 2130969315, 2130969316,
			2130969317, 2130969319, 2130969320, 2130969321, 2130969322,
			2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
			2130969330, 2130969335, 2130969486, 2130969487, 2130969531,
			2130969538, 2130969543, 2130969562, 2130969898, 2130969900 };

	public static final int[] ATTRS_43 = new int[] { 2130969251, 2130969679 };

	public static final int[] ATTRS_44 = new int[] { 16842931, 2130969267,
			2130969268, 2130969269, 2130969318, 2130969328, 2130969329 };

	public static final int[] ATTRS_45 = new int[] { 2130968636, 2130968976,
			2130968977, 2130968978, 2130968979, 2130968980, 2130968981,
			2130968983, 2130968984, 2130968985, 2130969434 };

	public static final int[] ATTRS_46 = new int[] { 2130968634, 2130968635,
			2130968680, 2130968856, 2130969018, 2130969147, 2130969646,
			2130969817 };

	/**
	 * A single entry, 2130969034, which ATTRS_1 holds at position 12; only position 0 is valid
	 * here.
	 */
	public static final int[] ATTRS_47 = new int[] { 2130969034 };

	public static final int[] ATTRS_48 = new int[] { 2130968847, 2130969034,
			2130969072, 2130969073, 2130969163, 2130969624, 2130969628 };

	/**
	 * Two entries. ATTRS_51 holds just the first of them, so position 0 reads 2130968684 in both
	 * arrays, while position 1 exists only here.
	 */
	public static final int[] ATTRS_49 = new int[] { 2130968684, 2130968685 };

	public static final int[] ATTRS_50 = new int[] { 16842766, 2130968661,
			2130968662, 2130968700, 2130969034, 2130969050, 2130969087,
			2130969088, 2130969163, 2130969177, 2130969425, 2130969552,
			2130969582, 2130969607, 2130969615, 2130969624, 2130969918 };

	/**
	 * One entry, so a position of 1, which works in ATTRS_49, throws here.
	 */
	public static final int[] ATTRS_51 = new int[] { 2130968684 };

	public static final int[] ATTRS_52 = new int[] { 2130969240, 2130969341 };

	public static final int[] ATTRS_53 = new int[] { 2130969133, 2130969134,
			2130969135, 2130969136, 2130969137, 2130969138, 2130969139 };

	public static final int[] ATTRS_54 = new int[] { 16844082, 16844083,
			16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141,
			2130969142, 2130969905 };

	public static final int[] ATTRS_55 = new int[] { 16843017, 16843264,
			2130969145 };

	/**
	 * Three entries. ATTRS_57 is this list without its middle value, so 16842961 is at position 2
	 * here and at position 1 there.
	 */
	public static final int[] ATTRS_56 = new int[] { 16842755, 16842960,
			16842961 };

	public static final int[] ATTRS_57 = new int[] { 16842755, 16842961 };

	public static final int[] ATTRS_58 = new int[] { 16843165, 16843166,
			16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
			16844048, 16844049, 16844050, 16844051 };

	public static final int[] ATTRS_59 = new int[] { 16843173, 16844052 };

	public static final int[] ATTRS_60 = new int[] { 2130968624, 2130968696,
			2130968721, 2130968946, 2130968971, 2130969193, 2130969194,
			2130969195, 2130969196, 2130969513, 2130969584, 2130969585,
			2130969586, 2130969933 };

	public static final int[] ATTRS_61 = new int[] { 2130969370, 2130969371,
			2130969372, 2130969515, 2130969517, 2130969518, 2130969520,
			2130969522 };

	public static final int[] ATTRS_62 = new int[] { 16843551, 16843552,
			16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
			16843559, 16843560, 16843770, 16843840, 2130968975, 2130969146,
			2130969486, 2130969488, 2130969896, 2130969898, 2130969900 };

	/**
	 * 21 entries. Positions 0 to 15 match ATTRS_65 value for value. After that this array runs
	 * 2130969935 to 2130969939 while ATTRS_65 runs 2130969934 to 2130969938, so position 16 holds
	 * 2130969935 here but 2130969934 there, and 2130969935 itself is at position 17 in ATTRS_65.
	 */
	public static final int[] ATTRS_63 = new int[] { 16843551, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130968975, 2130969146, 2130969486,
			2130969488, 2130969898, 2130969900, 2130969935, 2130969936,
			2130969937, 2130969938, 2130969939 };

	public static final int[] ATTRS_64 = new int[] { 2130968975, 2130969013,
			2130969146, 2130969249, 2130969488, 2130969531, 2130969533,
			2130969534, 2130969535, 2130969536, 2130969638, 2130969898 };

	public static final int[] ATTRS_65 = new int[] { 16843551, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130968975, 2130969146, 2130969486,
			2130969488, 2130969898, 2130969900, 2130969934, 2130969935,
			2130969936, 2130969937, 2130969938 };

	public static final int[] ATTRS_66 = new int[] { 2130969146, 2130969488,
			2130969489, 2130969490, 2130969505, 2130969507, 2130969508,
			2130969902, 2130969903, 2130969904, 2130969928, 2130969929,
			2130969930 };

	public static final int[] ATTRS_67 = new int[] { 16842948, 16842996,
			16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
			16843702, 2130968681, 2130968682, 2130968683, 2130968782,
			2130968927, 2130968928, 2130969150, 2130969272, 2130969273,
			2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
			2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
			2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
			2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
			2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
			2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
			2130969304, 2130969305, 2130969307, 2130969308, 2130969309,
			2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
			2130969315, 2130969316, 2130969317, 2130969319, 2130969320,
			2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
			2130969326, 2130969327, 2130969330, 2130969335, 2130969424,
			2130969429, 2130969435, 2130969439 };

	public static final int[] ATTRS_68 = new int[] { 16842927, 16842948,
			16843046, 16843047, 16843048, 2130969002, 2130969007, 2130969430,
			2130969623 };

	public static final int[] ATTRS_69 = new int[] { 16842931, 16842996,
			16842997, 16843137 };

	public static final int[] ATTRS_70 = new int[] { 2130969197, 2130969201 };

	public static final int[] ATTRS_71 = new int[] { 16843436, 16843437 };

	public static final int[] ATTRS_72 = new int[] { 2130968653, 2130968654,
			2130968655, 2130968656, 2130968661 };

	public static final int[] ATTRS_73 = new int[] { 2130969373, 2130969374,
			2130969375, 2130969376, 2130969377, 2130969378 };

	public static final int[] ATTRS_74 = new int[] { 16843296, 16843916,
			2130969026, 2130969631, 2130969632, 2130969633, 2130969634 };

	public static final int[] ATTRS_75 = new int[] { 16842964, 16843191,
			16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662,
			2130968955, 2130969034, 2130969179, 2130969181, 2130969182,
			2130969183, 2130969185, 2130969186, 2130969582, 2130969607,
			2130969615, 2130969682, 2130969683, 2130969868 };

	public static final int[] ATTRS_76 = new int[] { 16842766, 2130968787,
			2130969599, 2130969637 };

	public static final int[] ATTRS_77 = new int[] { 16843277, 2130968661,
			2130968986, 2130968987, 2130968988, 2130968989, 2130969501,
			2130969567, 2130969950, 2130969951, 2130969952 };

	public static final int[] ATTRS_78 = new int[] { 16843191, 16843192,
			16843193, 16843194, 2130969221, 2130969233, 2130969234,
			2130969241, 2130969242, 2130969247 };

	public static final int[] ATTRS_79 = new int[] { 16843237, 2130968764,
			2130968789, 2130968791, 2130968792, 2130968793, 2130968794,
			2130969582, 2130969607, 2130969615, 2130969672, 2130969682,
			2130969683 };

	public static final int[] ATTRS_80 = new int[] { 16843015, 2130968727,
			2130968729, 2130968731, 2130968732, 2130968737, 2130968781,
			2130968796, 2130969051, 2130969058, 2130969921 };

	public static final int[] ATTRS_81 = new int[] { 2130969673, 2130969674 };

	public static final int[] ATTRS_82 = new int[] { 2130969003, 2130969005,
			2130969006, 2130969008, 2130969258 };

	public static final int[] ATTRS_83 = new int[] { 2130968737, 2130969921 };

	/**
	 * 2130969607 followed by 2130969615 also appears as an adjacent pair in many other arrays, for
	 * example at positions 3 and 4 of ATTRS_23; here the pair is at positions 0 and 1.
	 */
	public static final int[] ATTRS_84 = new int[] { 2130969607, 2130969615 };

	public static final int[] ATTRS_85 = new int[] { 2130969820, 2130969821,
			2130969822, 2130969823, 2130969887, 2130969888, 2130969889 };

	/**
	 * Differs from ATTRS_87 only at position 0. Positions 1 and 2 hold 16844159 and 2130969340 in
	 * both arrays, so an index of 1 or 2 reads the same value from either, while 0 does not.
	 */
	public static final int[] ATTRS_86 = new int[] { 16843958, 16844159,
			2130969340 };

	public static final int[] ATTRS_87 = new int[] { 16842804, 16844159,
			2130969340 };

	public static final int[] ATTRS_88 = new int[] { 2130968661, 2130968835,
			2130969250 };

	public static final int[] ATTRS_89 = new int[] { 2130969361, 2130969363,
			2130969495, 2130969691, 2130969850 };

	public static final int[] ATTRS_90 = new int[] { 16842766, 16842960,
			16843156, 16843230, 16843231, 16843232 };

	public static final int[] ATTRS_91 = new int[] { 16842754, 16842766,
			16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
			16843234, 16843235, 16843236, 16843237, 16843375, 2130968591,
			2130968611, 2130968613, 2130968623, 2130968931, 2130969185,
			2130969186, 2130969503, 2130969621, 2130969876 };

	public static final int[] ATTRS_92 = new int[] { 16842926, 16843052,
			16843053, 16843054, 16843055, 16843056, 16843057, 2130969551,
			2130969684 };

	public static final int[] ATTRS_93 = new int[] { 2130969440, 2130969441,
			2130969442, 2130969443, 2130969444, 2130969445 };

	public static final int[] ATTRS_94 = new int[] { 2130968626, 2130968629,
			2130969013, 2130969485, 2130969487, 2130969531, 2130969560,
			2130969561, 2130969562, 2130969898 };

	public static final int[] ATTRS_95 = new int[] { 2130969506, 2130969509 };

	public static final int[] ATTRS_96 = new int[] { 2130968632, 2130968972,
			2130969264, 2130969446, 2130969486, 2130969625 };

	public static final int[] ATTRS_97 = new int[] { 2130968990, 2130969265 };

	public static final int[] ATTRS_98 = new int[] { 2130969737, 2130969738,
			2130969739 };

	public static final int[] ATTRS_99 = new int[] { 16843093, 16843097,
			16843173, 2130969369, 2130969607 };

	public static final int[] ATTRS_100 = new int[] { 2130968614, 2130968661,
			2130969034, 2130969219, 2130969220, 2130969225, 2130969226,
			2130969230, 2130969231, 2130969232, 2130969244, 2130969245,
			2130969246, 2130969247, 2130969255, 2130969431 };

	public static final int[] ATTRS_101 = new int[] { 2130969155, 2130969228,
			2130969433, 2130969515, 2130969520, 2130969522, 2130969607,
			2130969615 };

	public static final int[] ATTRS_102 = new int[] { 16842931, 16842964,
			16842973, 16843039, 2130968705, 2130969005, 2130969006,
			2130969024, 2130969034, 2130969155, 2130969220, 2130969222,
			2130969224, 2130969225, 2130969226, 2130969227, 2130969232,
			2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
			2130969238, 2130969239, 2130969243, 2130969245, 2130969247,
			2130969248, 2130969431, 2130969607, 2130969615, 2130969685,
			2130969686, 2130969687, 2130969688, 2130969877 };

	public static final int[] ATTRS_103 = new int[] { 2130968830, 2130969736 };

	public static final int[] ATTRS_104 = new int[] { 2130968638, 2130969010,
			2130969011, 2130969012, 2130969339, 2130969420, 2130969428,
			2130969491, 2130969499, 2130969511, 2130969583, 2130969650,
			2130969651, 2130969652, 2130969653, 2130969654, 2130969879,
			2130969880, 2130969881 };

	public static final int[] ATTRS_105 = new int[] { 16843126, 16843465,
			2130969512 };

	public static final int[] ATTRS_106 = new int[] { 2130969669 };

	public static final int[] ATTRS_107 = new int[] { 16842972, 16843551,
			2130969306, 2130969486, 2130969931 };

	/**
	 * One entry. 2130969401 is at position 1 in ATTRS_34, so the position differs between the two
	 * arrays.
	 */
	public static final int[] ATTRS_108 = new int[] { 2130969401 };

	public static final int[] ATTRS_109 = new int[] { 2130969437, 2130969923 };

	public static final int[] ATTRS_110 = new int[] { 2130969514, 2130969521 };

	public static final int[] ATTRS_111 = new int[] { 16842948, 16842987,
			16842993, 2130969089, 2130969090, 2130969091, 2130969092,
			2130969093, 2130969266, 2130969581, 2130969643, 2130969660 };

	public static final int[] ATTRS_112 = new int[] { 2130969214 };

	public static final int[] ATTRS_113 = new int[] { 2130968691 };

	public static final int[] ATTRS_114 = new int[] { 16842804, 16843087,
			16843088, 2130968661, 2130968991, 2130968993, 2130969034,
			2130969144, 2130969164, 2130969495, 2130969682, 2130969683,
			2130969848 };

	public static final int[] ATTRS_115 = new int[] { 16842804, 16842970,
			16843039, 16843087, 16843088, 16843296, 16843364, 2130968627,
			2130968628, 2130968640, 2130968647, 2130968661, 2130968837,
			2130968921, 2130968992, 2130969149, 2130969155, 2130969164,
			2130969187, 2130969263, 2130969563, 2130969564, 2130969592,
			2130969593, 2130969594, 2130969689, 2130969698, 2130969920,
			2130969932 };

	public static final int[] ATTRS_116 = new int[] { 2130968950, 2130968951,
			2130968952, 2130968953, 2130968954, 2130968960, 2130968961,
			2130968962, 2130968963, 2130968964 };

	public static final int[] ATTRS_117 = new int[] { 2130968938, 2130968939,
			2130968940, 2130968941, 2130968942, 2130968943, 2130968944,
			2130969607, 2130969615, 2130969682, 2130969683 };

	public static final int[] ATTRS_118 = new int[] { 16843039, 16843040,
			16843840, 2130968661, 2130968686, 2130968949, 2130969607,
			2130969615 };

	public static final int[] ATTRS_119 = new int[] { 16842766, 16842788,
			16843078, 16843486, 16843487, 2130969151, 2130969152, 2130969253,
			2130969254, 2130969438, 2130969818, 2130969819, 2130969825,
			2130969827, 2130969828, 2130969832, 2130969833, 2130969834,
			2130969838, 2130969839, 2130969840, 2130969883, 2130969884,
			2130969885, 2130969890 };

	public static final int[] ATTRS_120 = new int[] { 2130969640, 2130969641,
			2130969642 };

	public static final int[] ATTRS_121 = new int[] { 16843039, 2130968612,
			2130968630, 2130968658, 2130968661, 2130968662, 2130969034,
			2130969421, 2130969607, 2130969615 };

	public static final int[] ATTRS_122 = new int[] { 16842930, 16843126,
			16843131, 16843362, 2130969546 };

	public static final int[] ATTRS_123 = new int[] { 16842960, 2130968929 };

	public static final int[] ATTRS_124 = new int[] { 16843036, 16843156,
			16843157, 16843158, 16843532, 16843533 };

	public static final int[] ATTRS_125 = new int[] { 16843161 };

	public static final int[] ATTRS_126 = new int[] { 2130968994 };

	public static final int[] ATTRS_127 = new int[] { 16843044, 16843045,
			16843074, 2130969626, 2130969649, 2130969701, 2130969702,
			2130969704, 2130969829, 2130969830, 2130969831, 2130969882,
			2130969892, 2130969893 };

	/**
	 * One entry, 2130969921, which is also the last entry of ATTRS_83 (position 1) and of ATTRS_80
	 * (position 10).
	 */
	public static final int[] ATTRS_128 = new int[] { 2130969921 };

	public static final int[] ATTRS_129 = new int[] { 16842754, 16842994,
			16843087 };

	public static final int[] ATTRS_130 = new int[] { 2130969705, 2130969706,
			2130969707, 2130969708, 2130969709, 2130969710, 2130969711,
			2130969712, 2130969713, 2130969716, 2130969717, 2130969718,
			2130969719, 2130969720, 2130969721, 2130969722, 2130969723,
			2130969724, 2130969725, 2130969726, 2130969727, 2130969728,
			2130969730, 2130969731, 2130969733, 2130969734, 2130969735 };

	public static final int[] ATTRS_131 = new int[] { 16842901, 16842902,
			16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
			16843107, 16843108, 16843692, 16844165, 2130969132, 2130969141,
			2130969746, 2130969804 };

	public static final int[] ATTRS_132 = new int[] { 2130969799 };

	public static final int[] ATTRS_133 = new int[] { 16842766, 16842906,
			16843039, 16843071, 16843088, 16843095, 16843098, 2130968710,
			2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
			2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
			2130968965, 2130968966, 2130968967, 2130968968, 2130968969,
			2130968970, 2130968973, 2130968974, 2130969040, 2130969041,
			2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
			2130969047, 2130969052, 2130969053, 2130969054, 2130969055,
			2130969056, 2130969057, 2130969059, 2130969060, 2130969063,
			2130969158, 2130969159, 2130969160, 2130969161, 2130969167,
			2130969168, 2130969170, 2130969171, 2130969526, 2130969527,
			2130969528, 2130969529, 2130969530, 2130969539, 2130969540,
			2130969541, 2130969548, 2130969549, 2130969550, 2130969607,
			2130969615, 2130969662, 2130969663, 2130969664, 2130969665,
			2130969666, 2130969667, 2130969668, 2130969695, 2130969696,
			2130969697 };

	/**
	 * Three entries. 16842804 at position 0 also leads ATTRS_17, ATTRS_18, ATTRS_30, ATTRS_87,
	 * ATTRS_114, ATTRS_115 and ATTRS_136.
	 */
	public static final int[] ATTRS_134 = new int[] { 16842804, 2130969048,
			2130969049 };

	public static final int[] ATTRS_135 = new int[] { 16842927, 16843072,
			2130968728, 2130968845, 2130968846, 2130968932, 2130968933,
			2130968934, 2130968935, 2130968936, 2130968937, 2130969360,
			2130969362, 2130969422, 2130969431, 2130969493, 2130969494,
			2130969546, 2130969690, 2130969692, 2130969693, 2130969849,
			2130969853, 2130969854, 2130969855, 2130969856, 2130969857,
			2130969858, 2130969860, 2130969861 };

	public static final int[] ATTRS_136 = new int[] { 16842804, 16842904,
			16842965, 16842998, 16843071, 16843072, 16843087, 2130968661 };

	public static final int[] ATTRS_137 = new int[] { 16843552, 16843553,
			16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130969896 };

	public static final int[] ATTRS_138 = new int[] { 16842960, 2130968646,
			2130968925, 2130968926, 2130969029, 2130969265, 2130969483,
			2130969531, 2130969661, 2130969897, 2130969899 };

	public static final int[] ATTRS_139 = new int[] { 2130968929, 2130969576,
			2130969577, 2130969578, 2130969579 };

	public static final int[] ATTRS_140 = new int[] { 16842752, 16842970,
			2130969516, 2130969519, 2130969816 };

	public static final int[] ATTRS_141 = new int[] { 16842964, 2130968661,
			2130968662 };

	/**
	 * One entry. 16842948 is also the first entry of ATTRS_39, ATTRS_40, ATTRS_42, ATTRS_67 and
	 * ATTRS_111.
	 */
	public static final int[] ATTRS_142 = new int[] { 16842948 };

	/**
	 * The last of the 143 ATTRS_ arrays: three entries at positions 0 to 2, so only index
	 * constants holding 0, 1 or 2 are in range here.
	 */
	public static final int[] ATTRS_143 = new int[] { 16842960, 16842994,
			16842995 };

	/** Attributes of the tinted check box: Material's MaterialCheckBox styleable and its indices. */
	public static final int[] TintedCheckBox = com.google.android.material.R.styleable.MaterialCheckBox;
	/**
	 * Unlike the INDEX_ literals, this index comes from the same library class as the
	 * TintedCheckBox array, so it stays paired with that array when the library changes. A reader
	 * passes TintedCheckBox to obtainStyledAttributes and reads the resulting TypedArray at this
	 * position. javac inlines it only if the library field is itself a constant variable;
	 * otherwise its value is copied when this class initializes.
	 */
	public static final int buttonTint = com.google.android.material.R.styleable.MaterialCheckBox_buttonTint;
	/**
	 * Read from the same TintedCheckBox array as buttonTint. The two indices are independent
	 * fields, and nothing here checks that either is below that array's length; that bound rests
	 * on the library's values.
	 */
	public static final int useMaterialThemeColors = com.google.android.material.R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
