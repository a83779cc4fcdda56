/*
 * Declares fixed lookup data only, with no methods and no logic: a long run of int constants used
 * as positions, and a set of int arrays whose entries are attribute ids. A lookup is a plain array
 * access, styleableX[indexConstant], so a position constant means something only against the array
 * it was laid out for. The same id often sits at different positions in different arrays. The
 * constants are compile-time literals that readers copy in when they are compiled, while the
 * arrays are created once during class initialization and are then shared by every reader; the
 * class is abstract and holds no instance state, so all access goes through the class name.
 */
package resources;

/*
 *  Styled attribute tables: the index constants point into the attribute id
 *  arrays declared below.
 */
public abstract class ResourceIds {

 // Attribute indices
 public static final int resIdA0 = 12;
 /**
  * Each of these is a constant variable (static final int with a literal), so javac copies its
  * value into every class that reads it; changing a number here has no effect on already compiled
  * readers until they are rebuilt too.
  */
 public static final int resIdA1 = 35;
 /**
  * Equal values are expected: resIdA0 and resIdA2 both hold 12 but stay independent, so
  * renumbering one because it matches another would shift the wrong lookup.
  */
 public static final int resIdA2 = 12;
 /**
  * A position is usable only below the length of the array it is applied to: 11 needs at least 12
  * entries, and on a shorter array the access throws ArrayIndexOutOfBoundsException instead of
  * yielding a default.
  */
 public static final int resIdA3 = 11;
 /**
  * Zero selects the first entry, which exists in every array below except the empty styleabled and
  * styleablez, where even index 0 throws.
  */
 public static final int resIdA6 = 0;
 public static final int resIdA7 = 13;
 public static final int resIdA8 = 21;
 public static final int resIdA9 = 0;
 public static final int resIdB0 = 13;
 /**
  * The 1-suffixed names step by one here, from resIdA1 = 35 to 36 and resIdC1 = 37, but the steps
  * are not guaranteed, so a value cannot be inferred from its neighbours.
  */
 public static final int resIdB1 = 36;
 public static final int resIdB2 = 15;
 public static final int resIdB3 = 12;
 public static final int resIdB4 = 0;
 public static final int resIdB5 = 1;
 public static final int resIdB6 = 1;
 public static final int resIdB7 = 14;
 public static final int resIdB8 = 22;
 public static final int resIdB9 = 1;
 public static final int resIdC0 = 14;
 public static final int resIdC1 = 37;
 public static final int resIdC2 = 16;
 public static final int resIdC3 = 13;
 public static final int resIdC4 = 1;
 public static final int resIdC5 = 2;
 public static final int resIdC6 = 2;
 public static final int resIdC7 = 15;
 public static final int resIdC8 = 23;
 public static final int resIdC9 = 2;
 public static final int resIdD0 = 15;
 /**
  * The 1-suffixed run skips 38 here (resIdC1 = 37, resIdD1 = 39), so an array position can exist
  * with no named constant pointing at it.
  */
 public static final int resIdD1 = 39;
 public static final int resIdD3 = 14;
 public static final int resIdD5 = 3;
 public static final int resIdD6 = 3;
 public static final int resIdD7 = 16;
 public static final int resIdD8 = 24;
 public static final int resIdE0 = 16;
 public static final int resIdE1 = 40;
 /**
  * The 2-suffixed values restart: resIdA2..resIdC2 sit at 12, 15 and 16, there is no resIdD2, and
  * resIdE2 is 0, so a shared suffix does not mean one continuous sequence.
  */
 public static final int resIdE2 = 0;
 public static final int resIdE3 = 15;
 public static final int resIdE5 = 4;
 public static final int resIdE6 = 4;
 public static final int resIdE7 = 17;
 public static final int resIdE8 = 25;
 public static final int resIdF0 = 17;
 public static final int resIdF1 = 41;
 public static final int resIdF3 = 16;
 public static final int resIdF4 = 0;
 public static final int resIdF5 = 5;
 public static final int resIdF6 = 5;
 public static final int resIdF7 = 18;
 public static final int resIdF8 = 26;
 /**
  * The suffix-free capitals resIdG through resIdZ take every value from 0 to 19 in letter order
  * without a gap, so together they need an array of at least 20 entries; each is a fixed literal,
  * so inserting a new name would not move the others.
  */
 public static final int resIdG = 0;
 public static final int resIdG0 = 18;
 public static final int resIdG2 = 0;
 /**
  * The 3-suffixed run jumps from resIdF3 = 16 to 19 here, leaving positions 17 and 18 unnamed; the
  * same suffix restarts at 0 later with resIdK3 and again with resIdZ3.
  */
 public static final int resIdG3 = 19;
 public static final int resIdG4 = 1;
 public static final int resIdG5 = 6;
 public static final int resIdG6 = 6;
 public static final int resIdG7 = 19;
 public static final int resIdG8 = 27;
 public static final int resIdH = 1;
 public static final int resIdH0 = 19;
 public static final int resIdH1 = 0;
 public static final int resIdH2 = 1;
 public static final int resIdH3 = 20;
 public static final int resIdH4 = 2;
 public static final int resIdH5 = 7;
 public static final int resIdH6 = 7;
 public static final int resIdH7 = 20;
 public static final int resIdH8 = 28;
 public static final int resIdI = 2;
 public static final int resIdI0 = 20;
 public static final int resIdI1 = 1;
 public static final int resIdI3 = 21;
 public static final int resIdI5 = 8;
 public static final int resIdI6 = 8;
 public static final int resIdI7 = 21;
 public static final int resIdI8 = 29;
 public static final int resIdJ = 3;
 public static final int resIdJ0 = 21;
 public static final int resIdJ1 = 2;
 public static final int resIdJ4 = 0;
 public static final int resIdJ5 = 9;
 public static final int resIdJ6 = 9;
 public static final int resIdJ7 = 22;
 public static final int resIdJ8 = 30;
 public static final int resIdK = 4;
 /**
  * The 0-suffixed run skips 22 here: resIdJ0 is 21 and resIdK0 is 23.
  */
 public static final int resIdK0 = 23;
 public static final int resIdK1 = 3;
 /**
  * Another restart at zero: resIdK3 and resIdK4 are 0 and 1 even though resIdI3 just reached 21.
  */
 public static final int resIdK3 = 0;
 public static final int resIdK4 = 1;
 public static final int resIdK5 = 10;
 public static final int resIdK7 = 23;
 public static final int resIdK8 = 31;
 public static final int resIdL = 5;
 public static final int resIdL1 = 4;
 public static final int resIdL2 = 0;
 public static final int resIdL3 = 1;
 public static final int resIdL4 = 2;
 public static final int resIdL5 = 11;
 public static final int resIdL7 = 24;
 public static final int resIdL8 = 32;
 public static final int resIdM = 6;
 public static final int resIdM1 = 5;
 public static final int resIdM2 = 1;
 public static final int resIdM3 = 2;
 public static final int resIdM5 = 12;
 public static final int resIdM6 = 2;
 public static final int resIdM7 = 25;
 public static final int resIdM8 = 33;
 public static final int resIdN = 7;
 public static final int resIdN1 = 6;
 public static final int resIdN2 = 2;
 public static final int resIdN3 = 3;
 public static final int resIdN5 = 13;
 public static final int resIdN6 = 3;
 public static final int resIdN7 = 26;
 public static final int resIdN8 = 34;
 public static final int resIdO = 8;
 public static final int resIdO4 = 0;
 public static final int resIdO5 = 14;
 public static final int resIdO6 = 4;
 public static final int resIdO8 = 35;
 public static final int resIdP = 9;
 /**
  * After resIdK0 reached 23, the 0-suffixed names fall back to 0 here and again with resIdS0; any
  * array read with resIdP0 therefore returns its first element.
  */
 public static final int resIdP0 = 0;
 public static final int resIdP3 = 1;
 public static final int resIdP4 = 1;
 public static final int resIdP5 = 15;
 public static final int resIdP6 = 5;
 public static final int resIdP7 = 0;
 public static final int resIdP8 = 36;
 public static final int resIdQ = 10;
 public static final int resIdQ1 = 0;
 public static final int resIdQ3 = 2;
 public static final int resIdQ4 = 2;
 public static final int resIdQ5 = 16;
 public static final int resIdQ6 = 6;
 public static final int resIdQ7 = 1;
 public static final int resIdQ8 = 37;
 public static final int resIdR = 11;
 public static final int resIdR1 = 1;
 public static final int resIdR3 = 3;
 public static final int resIdR4 = 3;
 public static final int resIdR5 = 17;
 public static final int resIdR7 = 2;
 public static final int resIdR8 = 38;
 public static final int resIdS = 12;
 public static final int resIdS0 = 0;
 public static final int resIdS3 = 4;
 public static final int resIdS4 = 4;
 public static final int resIdS5 = 18;
 public static final int resIdS7 = 3;
 public static final int resIdS8 = 39;
 public static final int resIdT = 13;
 public static final int resIdT0 = 1;
 public static final int resIdT1 = 0;
 public static final int resIdT3 = 5;
 public static final int resIdT5 = 19;
 public static final int resIdT7 = 4;
 public static final int resIdT8 = 40;
 public static final int resIdU = 14;
 /**
  * resIdT0 is 1 and resIdU0 is 3, so position 2 in this run has no name; reading with resIdU0
  * returns the fourth element.
  */
 public static final int resIdU0 = 3;
 public static final int resIdU1 = 1;
 public static final int resIdU3 = 7;
 public static final int resIdU5 = 20;
 /**
  * The 6-suffixed names restart at 0 here and climb through resIdZ6 = 5, then jump to resIda6 =
  * 26, so two values that differ by a letter can be twenty positions apart.
  */
 public static final int resIdU6 = 0;
 public static final int resIdU7 = 5;
 public static final int resIdU8 = 41;
 public static final int resIdV = 15;
 public static final int resIdV0 = 4;
 public static final int resIdV1 = 2;
 public static final int resIdV3 = 8;
 public static final int resIdV5 = 21;
 public static final int resIdV6 = 1;
 public static final int resIdV7 = 6;
 public static final int resIdV8 = 42;
 public static final int resIdW = 16;
 public static final int resIdW0 = 5;
 public static final int resIdW3 = 9;
 public static final int resIdW5 = 22;
 public static final int resIdW6 = 2;
 public static final int resIdW7 = 7;
 public static final int resIdW8 = 43;
 public static final int resIdX = 17;
 public static final int resIdX0 = 6;
 public static final int resIdX3 = 10;
 public static final int resIdX5 = 23;
 public static final int resIdX6 = 3;
 public static final int resIdX7 = 8;
 public static final int resIdX8 = 44;
 public static final int resIdY = 18;
 public static final int resIdY0 = 7;
 public static final int resIdY5 = 24;
 public static final int resIdY6 = 4;
 public static final int resIdY7 = 9;
 public static final int resIdY8 = 45;
 public static final int resIdZ = 19;
 public static final int resIdZ0 = 8;
 public static final int resIdZ3 = 0;
 public static final int resIdZ5 = 25;
 public static final int resIdZ6 = 5;
 public static final int resIdZ7 = 10;
 public static final int resIdZ8 = 46;
 /**
  * Lower-case names continue the capital runs rather than starting new ones: resIdZ0 is 8 and
  * resIda0 is 20, resIdb0 21, resIdc0 22, and so on up to resIdg0 = 26.
  */
 public static final int resIda0 = 20;
 public static final int resIda1 = 9;
 public static final int resIda4 = 1;
 public static final int resIda6 = 26;
 public static final int resIda7 = 6;
 /**
  * resIda8 is 12 and resIdb8 is 14, leaving 13 unnamed in this run.
  */
 public static final int resIda8 = 12;
 public static final int resIda9 = 47;
 public static final int resIdb0 = 21;
 public static final int resIdb1 = 10;
 public static final int resIdb4 = 2;
 public static final int resIdb6 = 27;
 public static final int resIdb7 = 7;
 public static final int resIdb8 = 14;
 public static final int resIdb9 = 48;
 public static final int resIdc0 = 22;
 public static final int resIdc1 = 11;
 public static final int resIdc4 = 3;
 public static final int resIdc6 = 28;
 public static final int resIdc7 = 8;
 public static final int resIdc9 = 49;
 public static final int resIdd0 = 23;
 public static final int resIdd1 = 12;
 public static final int resIdd4 = 4;
 public static final int resIdd5 = 0;
 /**
  * The 6-suffixed run skips 29 and 30: resIdc6 is 28 and resIdd6 is 31.
  */
 public static final int resIdd6 = 31;
 public static final int resIdd7 = 9;
 /**
  * resIdd8 restarts the 8-suffixed names at 0 while resIdb8 just held 14, and the new run then
  * climbs from resIdf8 = 0 up to resIdz8 = 20.
  */
 public static final int resIdd8 = 0;
 public static final int resIdd9 = 50;
 public static final int resIde0 = 24;
 public static final int resIde1 = 13;
 public static final int resIde4 = 5;
 public static final int resIde5 = 1;
 public static final int resIde6 = 32;
 public static final int resIde9 = 51;
 public static final int resIdf0 = 25;
 public static final int resIdf1 = 14;
 public static final int resIdf4 = 6;
 public static final int resIdf5 = 2;
 public static final int resIdf6 = 33;
 public static final int resIdf8 = 0;
 public static final int resIdf9 = 52;
 public static final int resIdg0 = 26;
 public static final int resIdg1 = 15;
 public static final int resIdg4 = 7;
 public static final int resIdg5 = 3;
 public static final int resIdg6 = 34;
 public static final int resIdg8 = 1;
 public static final int resIdg9 = 53;
 public static final int resIdh1 = 16;
 public static final int resIdh3 = 0;
 public static final int resIdh4 = 8;
 public static final int resIdh5 = 4;
 public static final int resIdh6 = 35;
 public static final int resIdh8 = 2;
 public static final int resIdh9 = 54;
 public static final int resIdi1 = 17;
 public static final int resIdi3 = 1;
 public static final int resIdi4 = 9;
 public static final int resIdi8 = 3;
 public static final int resIdi9 = 55;
 public static final int resIdj1 = 18;
 public static final int resIdj3 = 2;
 public static final int resIdj5 = 0;
 public static final int resIdj8 = 4;
 public static final int resIdj9 = 56;
 public static final int resIdk0 = 0;
 public static final int resIdk1 = 19;
 public static final int resIdk3 = 3;
 public static final int resIdk5 = 1;
 public static final int resIdk8 = 5;
 public static final int resIdk9 = 57;
 /**
  * The suffix-free lower-case names resIdl through resIdt cover 0 to 8 without gaps; resIdw,
  * resIdx and resIdy then restart at 0, 1 and 2.
  */
 public static final int resIdl = 0;
 public static final int resIdl0 = 1;
 public static final int resIdl1 = 20;
 public static final int resIdl2 = 0;
 public static final int resIdl3 = 4;
 public static final int resIdl4 = 0;
 public static final int resIdl5 = 2;
 public static final int resIdl8 = 6;
 public static final int resIdl9 = 58;
 public static final int resIdm = 1;
 public static final int resIdm0 = 2;
 public static final int resIdm1 = 21;
 public static final int resIdm2 = 1;
 public static final int resIdm3 = 5;
 public static final int resIdm4 = 1;
 public static final int resIdm5 = 3;
 public static final int resIdm8 = 7;
 public static final int resIdm9 = 59;
 public static final int resIdn = 2;
 public static final int resIdn1 = 22;
 public static final int resIdn3 = 6;
 public static final int resIdn4 = 2;
 public static final int resIdn5 = 4;
 public static final int resIdn7 = 0;
 public static final int resIdn8 = 8;
 public static final int resIdn9 = 60;
 public static final int resIdo = 3;
 public static final int resIdo0 = 0;
 public static final int resIdo1 = 23;
 public static final int resIdo2 = 0;
 public static final int resIdo4 = 3;
 public static final int resIdo5 = 5;
 public static final int resIdo6 = 0;
 public static final int resIdo7 = 1;
 public static final int resIdo8 = 9;
 public static final int resIdo9 = 61;
 public static final int resIdp = 4;
 public static final int resIdp0 = 1;
 public static final int resIdp1 = 24;
 public static final int resIdp2 = 1;
 public static final int resIdp3 = 0;
 public static final int resIdp4 = 4;
 public static final int resIdp5 = 6;
 public static final int resIdp7 = 2;
 public static final int resIdp8 = 10;
 /**
  * The 9-suffixed run skips 62 and 63: resIdo9 is 61 and resIdp9 is 64, so any array read with it
  * needs at least 65 entries.
  */
 public static final int resIdp9 = 64;
 public static final int resIdq = 5;
 public static final int resIdq0 = 2;
 public static final int resIdq1 = 25;
 public static final int resIdq2 = 2;
 public static final int resIdq3 = 1;
 public static final int resIdq4 = 6;
 public static final int resIdq5 = 7;
 public static final int resIdq7 = 3;
 public static final int resIdq8 = 11;
 public static final int resIdq9 = 65;
 public static final int resIdr = 6;
 public static final int resIdr0 = 3;
 public static final int resIdr1 = 26;
 public static final int resIdr2 = 3;
 public static final int resIdr3 = 2;
 public static final int resIdr4 = 7;
 public static final int resIdr5 = 8;
 public static final int resIdr7 = 4;
 public static final int resIdr8 = 12;
 public static final int resIdr9 = 66;
 public static final int resIds = 7;
 public static final int resIds0 = 4;
 public static final int resIds1 = 27;
 public static final int resIds2 = 4;
 public static final int resIds3 = 3;
 public static final int resIds4 = 8;
 public static final int resIds5 = 9;
 public static final int resIds6 = 0;
 public static final int resIds7 = 5;
 public static final int resIds8 = 13;
 public static final int resIds9 = 67;
 public static final int resIdt = 8;
 public static final int resIdt0 = 5;
 public static final int resIdt1 = 28;
 public static final int resIdt2 = 5;
 public static final int resIdt3 = 4;
 public static final int resIdt4 = 9;
 public static final int resIdt5 = 10;
 public static final int resIdt7 = 6;
 public static final int resIdt8 = 14;
 public static final int resIdt9 = 68;
 public static final int resIdu0 = 6;
 public static final int resIdu1 = 29;
 public static final int resIdu2 = 6;
 public static final int resIdu3 = 5;
 public static final int resIdu4 = 10;
 public static final int resIdu5 = 11;
 public static final int resIdu6 = 0;
 public static final int resIdu7 = 7;
 public static final int resIdu8 = 15;
 public static final int resIdu9 = 69;
 public static final int resIdv0 = 7;
 public static final int resIdv1 = 30;
 public static final int resIdv2 = 7;
 public static final int resIdv3 = 6;
 public static final int resIdv5 = 12;
 public static final int resIdv7 = 8;
 public static final int resIdv8 = 16;
 public static final int resIdv9 = 70;
 /**
  * resIdw restarts at 0 where resIdt was 8; there are no suffix-free resIdu or resIdv names
  * between them.
  */
 public static final int resIdw = 0;
 public static final int resIdw0 = 8;
 public static final int resIdw1 = 31;
 public static final int resIdw2 = 8;
 public static final int resIdw3 = 7;
 public static final int resIdw5 = 13;
 public static final int resIdw6 = 0;
 public static final int resIdw7 = 9;
 public static final int resIdw8 = 17;
 public static final int resIdw9 = 71;
 public static final int resIdx = 1;
 public static final int resIdx0 = 9;
 public static final int resIdx1 = 32;
 public static final int resIdx2 = 9;
 public static final int resIdx3 = 8;
 public static final int resIdx5 = 14;
 public static final int resIdx7 = 10;
 public static final int resIdx8 = 18;
 public static final int resIdx9 = 72;
 public static final int resIdy = 2;
 public static final int resIdy0 = 10;
 public static final int resIdy1 = 33;
 public static final int resIdy2 = 10;
 public static final int resIdy3 = 9;
 public static final int resIdy4 = 0;
 public static final int resIdy5 = 15;
 public static final int resIdy7 = 11;
 public static final int resIdy8 = 19;
 /**
  * At 73 this is the largest position held by any constant, so it is usable only with an array of
  * at least 74 entries; styleableE (127), styleablea2 (124) and styleablee8 (74, making 73 its
  * last valid index) are that long, and most arrays below are far shorter.
  */
 public static final int resIdy9 = 73;
 public static final int resIdz0 = 11;
 public static final int resIdz1 = 34;
 public static final int resIdz2 = 11;
 public static final int resIdz3 = 10;
 public static final int resIdz4 = 1;
 public static final int resIdz7 = 12;
 /**
  * resIdz8 = 20 is the last position constant; the 8-suffixed lower-case run it ends has no gaps
  * from resIdl8 = 6 up to here.
  */
 public static final int resIdz8 = 20;

 // Attribute id arrays
 public static final int[] styleablea = {
     2130903121, 2130903128, 2130903129, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379,
     2130903380, 2130903421, 2130903452, 2130903453, 2130903487, 2130903622, 2130903630, 2130903636,
     2130903637, 2130903641, 2130903661, 2130903686, 2130903814, 2130903951, 2130904018, 2130904038,
     2130904039, 2130904178, 2130904182, 2130904326, 2130904340,
 };

 /**
  * The arrays are allocated when the class is initialized; reading only the int constants above
  * does not initialize it, since constant variables are inlined. Every reader gets the same array
  * instance and the final modifier does not stop writes to its elements, so a write into any of
  * these arrays is seen by all readers. This one has a single entry, so only index 0 is valid; the
  * same value also opens styleablef2, styleableb3 and styleableA5.
  */
 public static final int[] styleableb = {
     16842931,
 };

 /**
  * 16843071 also appears inside longer arrays at other positions, index 0 of styleableN0 and index
  * 11 of styleablea2, so the same id needs a different position constant for each array.
  */
 public static final int[] styleablec = {
     16843071,
 };

 /**
  * Zero entries: its length is 0, a loop over it does nothing, and any index, including 0, throws
  * ArrayIndexOutOfBoundsException.
  */
 public static final int[] styleabled = {
 };

 /**
  * Five of these six ids also occur in the 29-entry styleablea, at other positions: 2130903622 is
  * index 3 here but index 13 there, and 2130904340 is index 5 here but 28 there; 2130903290 occurs
  * only here of the two.
  */
 public static final int[] styleablee = {
     2130903121, 2130903128, 2130903290, 2130903622, 2130904182, 2130904340,
 };

 /**
  * Two entries, so only positions 0 and 1 are valid.
  */
 public static final int[] styleablef = {
     2130903523, 2130903668,
 };

 /**
  * Eight entries in ascending order: the single smaller value 16842994 at index 0, then seven
  * larger values; that same 16842994 is index 1 of styleableL9.
  */
 public static final int[] styleableg = {
     16842994, 2130903196, 2130903199, 2130903802, 2130903803, 2130903946, 2130904112, 2130904123,
 };

 /**
  * Holds the same six values in the same order as styleableg7, but each array initializer creates
  * its own object, so a write into one does not change the other.
  */
 public static final int[] styleableh = {
     16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
 };

 /**
  * 16843161 is index 1 here, index 0 of styleablej and the only entry of styleableh7, again
  * showing that one id's position depends on the array.
  */
 public static final int[] styleablei = {
     16842960, 16843161,
 };

 /**
  * Four entries; indices 1 to 3 hold three consecutive values, 16843849 to 16843851.
  */
 public static final int[] styleablej = {
     16843161, 16843849, 16843850, 16843851,
 };

 /**
  * Nine entries: three smaller values at indices 0 to 2, then larger ones. 2130903487 is at index
  * 3 here, index 12 in styleablea and index 0 in styleablei2.
  */
 public static final int[] styleablek = {
     16842964, 16843919, 16844096, 2130903487, 2130903524, 2130903791, 2130903792, 2130903793,
     2130904168,
 };

 /**
  * Four entries in two consecutive pairs, 2130904159/2130904160 and 2130904164/2130904165, so
  * index arithmetic holds only within each pair.
  */
 public static final int[] styleableu = {
     2130904159, 2130904160, 2130904164, 2130904165,
 };

 /**
  * Three consecutive values, so index i holds 2130903787 + i; for example index 2 holds
  * 2130903789.
  */
 public static final int[] styleablev = {
     2130903787, 2130903788, 2130903789,
 };

 /**
  * Empty like styleabled: length 0, and every index throws.
  */
 public static final int[] styleablez = {
 };

 /**
  * Four entries; the smaller value 16843033 comes first, and the last two, 2130904323 and
  * 2130904324, are consecutive.
  */
 public static final int[] styleableA = {
     16843033, 2130904146, 2130904323, 2130904324,
 };

 public static final int[] styleableB = {
     16843074, 2130904317, 2130904318, 2130904319,
 };

 /**
  * All seven entries are in the smaller numeric range; its first value, 16842804, also opens
  * styleableD, styleableR0, styleablex6, styleabley6, styleableI4, styleablez9 and styleableE9.
  */
 public static final int[] styleableC = {
     16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
 };

 /**
  * 22 entries. Its last six include four ids that end styleableO7: 2130903594 and 2130903604 at
  * indices 16 and 17 here but 12 and 13 there, and 2130904232 and 2130904287 at 20 and 21 here but
  * 14 and 15 there.
  */
 public static final int[] styleableD = {
     16842804, 2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903465, 2130903466,
     2130903467, 2130903468, 2130903470, 2130903471, 2130903472, 2130903473, 2130903491, 2130903558,
     2130903594, 2130903604, 2130903715, 2130903795, 2130904232, 2130904287,
 };

 /**
  * 127 entries, the longest array here: two smaller values at indices 0 and 1, then 125 larger
  * ones, so positions up to 126 are valid.
  */
 public static final int[] styleableE = {
     16842839, 16842926, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048,
     2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057,
     2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065,
     2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073,
     2130903074, 2130903075, 2130903081, 2130903085, 2130903086, 2130903087, 2130903088, 2130903111,
     2130903169, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903201, 2130903202,
     2130903230, 2130903241, 2130903303, 2130903304, 2130903305, 2130903307, 2130903308, 2130903309,
     2130903310, 2130903335, 2130903337, 2130903359, 2130903390, 2130903443, 2130903448, 2130903449,
     2130903455, 2130903460, 2130903478, 2130903479, 2130903483, 2130903484, 2130903486, 2130903636,
     2130903655, 2130903798, 2130903799, 2130903800, 2130903801, 2130903804, 2130903805, 2130903806,
     2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903982, 2130903983,
     2130903984, 2130904017, 2130904019, 2130904046, 2130904048, 2130904049, 2130904050, 2130904075,
     2130904080, 2130904082, 2130904083, 2130904134, 2130904135, 2130904194, 2130904255, 2130904257,
     2130904258, 2130904259, 2130904261, 2130904262, 2130904263, 2130904264, 2130904275, 2130904276,
     2130904343, 2130904344, 2130904346, 2130904347, 2130904391, 2130904406, 2130904407, 2130904408,
     2130904409, 2130904410, 2130904411, 2130904412, 2130904413, 2130904414, 2130904415,
 };

 /**
  * 27 entries, all in the larger range. The run 2130903132 to 2130903136 fills indices 2 to 6, but
  * 2130903137 is absent, so index 7 holds 2130903138 and not 2130903137; values cannot be computed
  * from positions across that step.
  */
 public static final int[] styleableF = {
     2130903109, 2130903122, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903138,
     2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146,
     2130903147, 2130903148, 2130903638, 2130903639, 2130903714, 2130903874, 2130903878, 2130903959,
     2130903961, 2130904388, 2130904389,
 };

 /**
  * Ten entries with one smaller value at index 0.
  */
 public static final int[] styleableh0 = {
     16843065, 2130903627, 2130903662, 2130903667, 2130903889, 2130904101, 2130904103, 2130904355,
     2130904358, 2130904365,
 };

 /**
  * 17 entries; indices 3 to 9 hold the consecutive run 2130903542 to 2130903548.
  */
 public static final int[] styleablei0 = {
     2130903083, 2130903130, 2130903487, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546,
     2130903547, 2130903548, 2130903631, 2130903883, 2130903950, 2130903974, 2130903976, 2130903977,
     2130904060,
 };

 public static final int[] styleablej0 = {
     16843072, 2130903365, 2130903680, 2130904087, 2130904095,
 };

 /**
  * 24 entries: three smaller values first. Seven of its ids recur in styleableT2 at other
  * positions; 2130903981 is index 20 here but index 7 there.
  */
 public static final int[] styleablen0 = {
     16843039, 16843040, 16843840, 2130903130, 2130903155, 2130903156, 2130903157, 2130903158,
     2130903159, 2130903161, 2130903162, 2130903163, 2130903164, 2130903612, 2130903820, 2130903821,
     2130903822, 2130903974, 2130903976, 2130903977, 2130903981, 2130904087, 2130904095, 2130904100,
 };

 /**
  * A single entry, so only index 0 is valid.
  */
 public static final int[] styleableL0 = {
     2130903092,
 };

 public static final int[] styleableM0 = {
     2130904045, 2130904098,
 };

 /**
  * 13 entries; 16843071 and 16843072 sit at indices 0 and 1 here, at 11 and 12 in styleablea2, and
  * 16843072 alone opens styleablej0.
  */
 public static final int[] styleableN0 = {
     16843071, 16843072, 2130903205, 2130903206, 2130903207, 2130903209, 2130903210, 2130903211,
     2130903381, 2130903382, 2130903384, 2130903385, 2130903387,
 };

 /**
  * Eleven consecutive values, so index i holds 2130903213 + i: index 0 is 2130903213 and index 10,
  * the last valid one, is 2130903223.
  */
 public static final int[] styleableO0 = {
     2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220,
     2130903221, 2130903222, 2130903223,
 };

 /**
  * Four entries; index 0 is the smaller value 16843016.
  */
 public static final int[] styleableQ0 = {
     16843016, 2130903227, 2130903228, 2130903229,
 };

 /**
  * 42 entries; indices 0 to 6 hold the seven smaller values and the larger ones start at index 7.
  */
 public static final int[] styleableR0 = {
     16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903233, 2130903234,
     2130903238, 2130903239, 2130903242, 2130903243, 2130903244, 2130903246, 2130903247, 2130903248,
     2130903249, 2130903250, 2130903251, 2130903252, 2130903257, 2130903258, 2130903259, 2130903261,
     2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903289, 2130903508,
     2130903628, 2130903642, 2130903647, 2130904062, 2130904087, 2130904095, 2130904107, 2130904277,
     2130904292,
 };

 /**
  * Seven entries; 2130904084 and 2130904126 sit at indices 4 and 6 here but at 2 and 3 in
  * styleableJ3.
  */
 public static final int[] styleableG1 = {
     2130903232, 2130903253, 2130903254, 2130903255, 2130904084, 2130904124, 2130904126,
 };

 public static final int[] styleableO1 = {
     2130903663, 2130903665, 2130903666,
 };

 public static final int[] styleableP1 = {
     2130903279, 2130903282,
 };

 /**
  * 2130903851 is index 1 here and the only entry, index 0, of styleablen6.
  */
 public static final int[] styleableS1 = {
     2130903280, 2130903851, 2130904085,
 };

 /**
  * 24 entries, all in the larger range.
  */
 public static final int[] styleableW1 = {
     2130903294, 2130903295, 2130903296, 2130903388, 2130903526, 2130903527, 2130903528, 2130903529,
     2130903530, 2130903531, 2130903532, 2130903533, 2130903541, 2130903606, 2130903877, 2130904069,
     2130904071, 2130904169, 2130904326, 2130904328, 2130904329, 2130904336, 2130904339, 2130904342,
 };

 public static final int[] styleableX1 = {
     2130903725, 2130903726,
 };

 public static final int[] styleableY1 = {
     16843173, 16843551, 16844359, 2130903093, 2130903710,
 };

 /**
  * Four entries; 16843015 and 2130903193 also open styleablek4 at indices 0 and 1, while
  * 2130903203 is index 2 here, index 5 in styleablek4 and index 0 in styleablex4.
  */
 public static final int[] styleableZ1 = {
     16843015, 2130903193, 2130903203, 2130903204,
 };

 /**
  * 124 entries: indices 0 to 26 hold smaller values, the first larger one, 2130903097, is at index
  * 27, and the last valid index is 123.
  */
 public static final int[] styleablea2 = {
     16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
     16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
     16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903097, 2130903100,
     2130903150, 2130903151, 2130903152, 2130903225, 2130903370, 2130903371, 2130903464, 2130903574,
     2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582,
     2130903583, 2130903584, 2130903585, 2130903586, 2130903588, 2130903589, 2130903590, 2130903591,
     2130903592, 2130903615, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732,
     2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740,
     2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748,
     2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756,
     2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903764,
     2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772,
     2130903774, 2130903775, 2130903776, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781,
     2130903782, 2130903785, 2130903790, 2130903939, 2130903940, 2130903990, 2130903998, 2130904011,
     2130904040, 2130904041, 2130904042, 2130904368, 2130904370, 2130904372, 2130904396,
 };

 public static final int[] styleableb2 = {
     16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
     16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
     16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903150, 2130903151, 2130903152,
     2130903225, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275, 2130903367, 2130903370,
     2130903371, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580,
     2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903588, 2130903589,
     2130903590, 2130903591, 2130903592, 2130903615, 2130903719, 2130903727, 2130903728, 2130903729,
     2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737,
     2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745,
     2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753,
     2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761,
     2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768, 2130903769,
     2130903770, 2130903771, 2130903772, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778,
     2130903779, 2130903780, 2130903781, 2130903782, 2130903785, 2130903786, 2130903790,
 };

 public static final int[] styleablec2 = {
     2130903373, 2130904003,
 };

 /**
  * Close to styleablea2 but with 16843189 and 16843190 inserted at indices 13 and 14, so later
  * shared ids sit further along: 16843551 is index 13 in styleablea2 and index 15 here.
  */
 public static final int[] styleabled2 = {
     16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
     16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
     16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
     2130903097, 2130903100, 2130903150, 2130903151, 2130903152, 2130903225, 2130903366, 2130903370,
     2130903371, 2130903441, 2130903464, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578,
     2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586,
     2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903615, 2130903727, 2130903728,
     2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736,
     2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744,
     2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753,
     2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761,
     2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903769, 2130903770,
     2130903771, 2130903772, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778, 2130903779,
     2130903780, 2130903781, 2130903782, 2130903785, 2130903790, 2130903939, 2130903940, 2130903990,
     2130903998, 2130904011, 2130904042, 2130904370, 2130904372,
 };

 public static final int[] styleablee2 = {
     2130903709, 2130904167,
 };

 public static final int[] styleablef2 = {
     16842931, 2130903722, 2130903723, 2130903724, 2130903773, 2130903783, 2130903784,
 };

 /**
  * Eleven entries; 2130903415 to 2130903420 fill indices 1 to 6, and since 2130903421 is absent,
  * index 7 holds 2130903422.
  */
 public static final int[] styleableg2 = {
     2130903108, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903422,
     2130903423, 2130903424, 2130903885,
 };

 public static final int[] styleableh2 = {
     2130903106, 2130903107, 2130903149, 2130903302, 2130903469, 2130903611, 2130904133, 2130904298,
 };

 public static final int[] styleablei2 = {
     2130903487,
 };

 public static final int[] styleablej2 = {
     2130903293, 2130903487, 2130903534, 2130903535, 2130903628, 2130904107, 2130904116,
 };

 /**
  * 2130903153 is index 0 both here and in the single-entry styleableD2, so position 0 returns the
  * same id from both.
  */
 public static final int[] styleablek2 = {
     2130903153, 2130903154,
 };

 public static final int[] styleablen2 = {
     16842766, 2130903130, 2130903131, 2130903168, 2130903487, 2130903508, 2130903549, 2130903550,
     2130903628, 2130903640, 2130903876, 2130904035, 2130904062, 2130904087, 2130904095, 2130904107,
     2130904381,
 };

 public static final int[] styleableD2 = {
     2130903153,
 };

 public static final int[] styleableF2 = {
     2130903697, 2130903796,
 };

 /**
  * Seven consecutive values: index i holds 2130903595 + i, up to 2130903601 at index 6.
  */
 public static final int[] styleableI2 = {
     2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601,
 };

 public static final int[] styleableJ2 = {
     16844082, 16844083, 16844095, 16844143, 16844144, 2130903593, 2130903603, 2130903604, 2130903605,
     2130904377,
 };

 public static final int[] styleableK2 = {
     16843017, 16843264, 2130903608,
 };

 /**
  * 16842961 is index 2 here but index 1 in styleableP2, which lacks 16842960.
  */
 public static final int[] styleableO2 = {
     16842755, 16842960, 16842961,
 };

 public static final int[] styleableP2 = {
     16842755, 16842961,
 };

 /**
  * Twelve entries, all in the smaller numeric range.
  */
 public static final int[] styleableQ2 = {
     16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
     16844049, 16844050, 16844051,
 };

 public static final int[] styleableR2 = {
     16843173, 16844052,
 };

 public static final int[] styleableS2 = {
     2130903095, 2130903165, 2130903187, 2130903389, 2130903410, 2130903656, 2130903657, 2130903658,
     2130903659, 2130903972, 2130904064, 2130904065, 2130904066, 2130904398,
 };

 public static final int[] styleableT2 = {
     2130903820, 2130903821, 2130903822, 2130903974, 2130903976, 2130903977, 2130903979, 2130903981,
 };

 public static final int[] styleableU2 = {
     16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
     16843560, 16843770, 16843840, 2130903414, 2130903610, 2130903939, 2130903941, 2130904368, 2130904370,
     2130904372,
 };

 /**
  * 21 entries whose first 16 match styleableX2; from index 16 on they diverge, so 2130904400 is
  * index 16 here but 17 in styleableX2.
  */
 public static final int[] styleableV2 = {
     16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
     16843840, 2130903414, 2130903610, 2130903939, 2130903941, 2130904370, 2130904372, 2130904400,
     2130904401, 2130904402, 2130904403, 2130904404,
 };

 public static final int[] styleableW2 = {
     2130903414, 2130903464, 2130903610, 2130903707, 2130903941, 2130903990, 2130903992, 2130903993,
     2130903994, 2130903995, 2130904127, 2130904370,
 };

 public static final int[] styleableX2 = {
     16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
     16843840, 2130903414, 2130903610, 2130903939, 2130903941, 2130904370, 2130904372, 2130904399,
     2130904400, 2130904401, 2130904402, 2130904403,
 };

 public static final int[] styleableY2 = {
     2130903610, 2130903941, 2130903942, 2130903943, 2130903962, 2130903964, 2130903965, 2130904374,
     2130904375, 2130904376, 2130904393, 2130904394, 2130904395,
 };

 public static final int[] styleableZ2 = {
     16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
     2130903150, 2130903151, 2130903152, 2130903225, 2130903370, 2130903371, 2130903615, 2130903727,
     2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735,
     2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743,
     2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751,
     2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759,
     2130903760, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768,
     2130903769, 2130903770, 2130903771, 2130903772, 2130903774, 2130903775, 2130903776, 2130903777,
     2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903785, 2130903790, 2130903875,
     2130903880, 2130903888, 2130903892,
 };

 public static final int[] styleablea3 = {
     16842927, 16842948, 16843046, 16843047, 16843048, 2130903453, 2130903458, 2130903881, 2130904104,
 };

 public static final int[] styleableb3 = {
     16842931, 16842996, 16842997, 16843137,
 };

 public static final int[] styleablec3 = {
     2130903660, 2130903664, 2130904364,
 };

 public static final int[] styleabled3 = {
     16843436, 16843437,
 };

 public static final int[] styleablee3 = {
     2130903123, 2130903124, 2130903125, 2130903126, 2130903130,
 };

 /**
  * Six consecutive values: index i holds 2130903823 + i.
  */
 public static final int[] styleablef3 = {
     2130903823, 2130903824, 2130903825, 2130903826, 2130903827, 2130903828,
 };

 public static final int[] styleableg3 = {
     16843296, 16843916, 2130903477, 2130904119, 2130904120, 2130904121, 2130904122,
 };

 /**
  * 22 entries: six smaller values at indices 0 to 5, then larger ones.
  */
 public static final int[] styleableo3 = {
     16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903130, 2130903131, 2130903398,
     2130903487, 2130903641, 2130903643, 2130903644, 2130903645, 2130903648, 2130903649, 2130904062,
     2130904087, 2130904095, 2130904170, 2130904171, 2130904341,
 };

 public static final int[] styleableJ3 = {
     16842766, 2130903231, 2130904084, 2130904126,
 };

 public static final int[] styleableO3 = {
     16843277, 2130903130, 2130903427, 2130903428, 2130903429, 2130903430, 2130903957, 2130904047,
     2130904416, 2130904417, 2130904418,
 };

 public static final int[] styleableY3 = {
     16843191, 16843192, 16843193, 16843194, 2130903678, 2130903690, 2130903691, 2130903698,
     2130903699, 2130903704,
 };

 public static final int[] styleablej4 = {
     16843237, 2130903208, 2130903233, 2130903235, 2130903236, 2130903237, 2130903238, 2130904062,
     2130904087, 2130904095, 2130904161, 2130904170, 2130904171,
 };

 public static final int[] styleablek4 = {
     16843015, 2130903193, 2130903195, 2130903197, 2130903198, 2130903203, 2130903224, 2130903240,
     2130903512, 2130903519, 2130904383,
 };

 public static final int[] styleablev4 = {
     2130904162, 2130904163,
 };

 public static final int[] styleablew4 = {
     2130903454, 2130903456, 2130903457, 2130903459, 2130903716,
 };

 public static final int[] styleablex4 = {
     2130903203, 2130904383,
 };

 /**
  * This pair, 2130904087 then 2130904095, recurs in many longer arrays (styleablen0, styleableR0,
  * styleableo3, styleableK6, styleableT6 and others), each time at a different position.
  */
 public static final int[] styleableA4 = {
     2130904087, 2130904095,
 };

 public static final int[] styleableD4 = {
     2130904302, 2130904303, 2130904304, 2130904305, 2130904359, 2130904360, 2130904361,
 };

 /**
  * Differs from styleableI4 only at index 0 (16843958 here, 16842804 there); indices 1 and 2 hold
  * the same ids in both.
  */
 public static final int[] styleableE4 = {
     16843958, 16844159, 2130903795,
 };

 public static final int[] styleableI4 = {
     16842804, 16844159, 2130903795,
 };

 public static final int[] styleableM4 = {
     2130903130, 2130903281, 2130903708,
 };

 public static final int[] styleableN4 = {
     2130903815, 2130903817, 2130903950, 2130904179, 2130904327,
 };

 public static final int[] styleableT4 = {
     16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
 };

 /**
  * 23 entries: thirteen smaller values at indices 0 to 12, the larger ones from index 13.
  */
 public static final int[] styleableU4 = {
     16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
     16843235, 16843236, 16843237, 16843375, 2130903056, 2130903076, 2130903078, 2130903094, 2130903374,
     2130903648, 2130903649, 2130903960, 2130904102, 2130904349,
 };

 /**
  * Nine entries; indices 1 to 6 hold the consecutive run 16843052 to 16843057.
  */
 public static final int[] styleableV4 = {
     16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904034, 2130904172,
 };

 /**
  * Six consecutive values: index i holds 2130903893 + i.
  */
 public static final int[] styleableW4 = {
     2130903893, 2130903894, 2130903895, 2130903896, 2130903897, 2130903898,
 };

 public static final int[] styleableX4 = {
     2130903097, 2130903100, 2130903464, 2130903938, 2130903940, 2130903990, 2130904040, 2130904041,
     2130904042, 2130904370,
 };

 public static final int[] styleableY4 = {
     2130903963, 2130903966,
 };

 public static final int[] styleableZ4 = {
     2130903103, 2130903411, 2130903719, 2130903899, 2130903939, 2130904108,
 };

 public static final int[] styleablea5 = {
     2130903431, 2130903720,
 };

 /**
  * Three consecutive values, 2130904229 to 2130904231.
  */
 public static final int[] styleableb5 = {
     2130904229, 2130904230, 2130904231,
 };

 public static final int[] styleablec5 = {
     16843093, 16843097, 16843173, 2130903819, 2130904087,
 };

 public static final int[] styleablei5 = {
     2130903079, 2130903130, 2130903487, 2130903676, 2130903677, 2130903682, 2130903683, 2130903687,
     2130903688, 2130903689, 2130903701, 2130903702, 2130903703, 2130903704, 2130903713, 2130903882,
 };

 public static final int[] styleablez5 = {
     2130903621, 2130903685, 2130903884, 2130903974, 2130903979, 2130903981, 2130904087, 2130904095,
 };

 /**
  * 36 entries, so valid positions run from 0 to 35; four smaller values come first.
  */
 public static final int[] styleableA5 = {
     16842931, 16842964, 16842973, 16843039, 2130903171, 2130903456, 2130903457, 2130903475,
     2130903487, 2130903621, 2130903677, 2130903679, 2130903681, 2130903682, 2130903683, 2130903684,
     2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
     2130903700, 2130903702, 2130903704, 2130903705, 2130903882, 2130904087, 2130904095, 2130904173,
     2130904174, 2130904175, 2130904176, 2130904350,
 };

 public static final int[] styleablei6 = {
     2130903278, 2130904227,
 };

 /**
  * 19 entries; indices 11 to 15 hold the run 2130904141 to 2130904145.
  */
 public static final int[] styleablej6 = {
     2130903110, 2130903461, 2130903462, 2130903463, 2130903794, 2130903871, 2130903879, 2130903944,
     2130903955, 2130903968, 2130904063, 2130904141, 2130904142, 2130904143, 2130904144, 2130904145,
     2130904351, 2130904352, 2130904353,
 };

 public static final int[] styleablek6 = {
     16843126, 16843465, 2130903971,
 };

 public static final int[] styleablel6 = {
     2130904158,
 };

 public static final int[] styleablem6 = {
     16842972, 16843551, 2130903761, 2130903939, 2130904396,
 };

 public static final int[] styleablen6 = {
     2130903851,
 };

 public static final int[] styleablep6 = {
     2130903890, 2130904387,
 };

 public static final int[] styleableq6 = {
     2130903973, 2130903980,
 };

 public static final int[] styleabler6 = {
     16842948, 16842987, 16842993, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555,
     2130903721, 2130904061, 2130904132, 2130904147,
 };

 public static final int[] styleablet6 = {
     2130903670,
 };

 public static final int[] styleablev6 = {
     2130903160,
 };

 public static final int[] styleablex6 = {
     16842804, 16843087, 16843088, 2130903130, 2130903432, 2130903435, 2130903487, 2130903607,
     2130903629, 2130903950, 2130904170, 2130904171, 2130904325,
 };

 /**
  * 29 entries in ascending order; seven smaller values at indices 0 to 6.
  */
 public static final int[] styleabley6 = {
     16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903098, 2130903099,
     2130903113, 2130903120, 2130903130, 2130903283, 2130903364, 2130903434, 2130903613, 2130903621,
     2130903629, 2130903650, 2130903718, 2130904043, 2130904044, 2130904072, 2130904073, 2130904074,
     2130904177, 2130904186, 2130904382, 2130904397,
 };

 /**
  * Ten entries; since 2130903398 is absent, index 4 holds 2130903397 and index 5 holds 2130903399,
  * so i + 2130903393 holds only up to index 4.
  */
 public static final int[] styleablez6 = {
     2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903399, 2130903400, 2130903401,
     2130903402, 2130903403,
 };

 public static final int[] styleableK6 = {
     2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130904087,
     2130904095, 2130904170, 2130904171,
 };

 public static final int[] styleableL6 = {
     16843039, 16843040, 16843840, 2130903130, 2130903155, 2130903392, 2130904087, 2130904095,
 };

 /**
  * 30 entries in ascending order; five smaller values at indices 0 to 4.
  */
 public static final int[] styleableR6 = {
     16842766, 16842788, 16843078, 16843486, 16843487, 2130903616, 2130903617, 2130903711, 2130903712,
     2130903891, 2130904299, 2130904300, 2130904301, 2130904306, 2130904307, 2130904308, 2130904312,
     2130904313, 2130904314, 2130904315, 2130904316, 2130904320, 2130904321, 2130904322, 2130904355,
     2130904356, 2130904357, 2130904362, 2130904363, 2130904364,
 };

 /**
  * Three consecutive values, 2130904129 to 2130904131.
  */
 public static final int[] styleableS6 = {
     2130904129, 2130904130, 2130904131,
 };

 public static final int[] styleableT6 = {
     16843039, 2130903077, 2130903101, 2130903127, 2130903130, 2130903131, 2130903487, 2130903872,
     2130904087, 2130904095,
 };

 public static final int[] styleablee7 = {
     16842930, 16843126, 16843131, 16843362, 2130904018,
 };

 public static final int[] styleablef7 = {
     16842960, 2130903372,
 };

 public static final int[] styleableg7 = {
     16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
 };

 public static final int[] styleableh7 = {
     16843161,
 };

 public static final int[] styleablei7 = {
     2130903436,
 };

 public static final int[] styleablej7 = {
     16843044, 16843045, 16843074, 2130904111, 2130904140, 2130904190, 2130904191, 2130904195,
     2130904309, 2130904310, 2130904311, 2130904354, 2130904366, 2130904367,
 };

 public static final int[] styleablek7 = {
     2130904383,
 };

 public static final int[] styleablel7 = {
     16842754, 16842994, 16843087,
 };

 /**
  * 27 entries. Index i holds 2130904198 + i only up to index 21 (2130904219); the values
  * 2130904220 and 2130904223 are absent, so index 22 holds 2130904221 and index 24 holds
  * 2130904224.
  */
 public static final int[] styleablem7 = {
     2130904198, 2130904199, 2130904200, 2130904201, 2130904202, 2130904203, 2130904204, 2130904205,
     2130904206, 2130904207, 2130904208, 2130904209, 2130904210, 2130904211, 2130904212, 2130904213,
     2130904214, 2130904215, 2130904216, 2130904217, 2130904218, 2130904219, 2130904221, 2130904222,
     2130904224, 2130904225, 2130904226,
 };

 /**
  * 16 entries: twelve smaller values at indices 0 to 11, then the four ids it shares with
  * styleableD.
  */
 public static final int[] styleableO7 = {
     16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
     16843108, 16843692, 16844165, 2130903594, 2130903604, 2130904232, 2130904287,
 };

 public static final int[] styleablec8 = {
     2130904282,
 };

 /**
  * 74 entries, so 73 is its highest valid index; seven smaller values occupy indices 0 to 6.
  */
 public static final int[] styleablee8 = {
     16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903176, 2130903177,
     2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185,
     2130903186, 2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903412,
     2130903413, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503,
     2130903504, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903520,
     2130903521, 2130903525, 2130903623, 2130903624, 2130903625, 2130903626, 2130903632, 2130903633,
     2130903634, 2130903635, 2130903985, 2130903986, 2130903987, 2130903988, 2130903989, 2130904000,
     2130904001, 2130904002, 2130904031, 2130904032, 2130904033, 2130904087, 2130904095, 2130904150,
     2130904151, 2130904152, 2130904153, 2130904154, 2130904155, 2130904156, 2130904183, 2130904184,
     2130904185,
 };

 public static final int[] styleablez9 = {
     16842804, 2130903506, 2130903507,
 };

 /**
  * 30 entries; two smaller values at indices 0 and 1.
  */
 public static final int[] styleableD9 = {
     16842927, 16843072, 2130903194, 2130903291, 2130903292, 2130903375, 2130903376, 2130903377,
     2130903378, 2130903379, 2130903380, 2130903814, 2130903816, 2130903873, 2130903882, 2130903948,
     2130903949, 2130904018, 2130904178, 2130904180, 2130904181, 2130904326, 2130904330, 2130904331,
     2130904332, 2130904333, 2130904334, 2130904335, 2130904337, 2130904338,
 };

 public static final int[] styleableE9 = {
     16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903130, 2130904106,
 };

 /**
  * Twelve entries; 16843552 is index 0 here but index 1 in styleableU2, which starts with
  * 16843551.
  */
 public static final int[] styleableF9 = {
     16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
     16843770, 16843840, 2130904368,
 };

 public static final int[] styleableG9 = {
     16842960, 2130903119, 2130903368, 2130903369, 2130903481, 2130903720, 2130903936, 2130903990,
     2130904148, 2130904369, 2130904371,
 };

 public static final int[] styleableH9 = {
     2130903372, 2130904056, 2130904057, 2130904058, 2130904059,
 };

 public static final int[] styleableI9 = {
     16842752, 16842970, 2130903975, 2130903978, 2130904297,
 };

 public static final int[] styleableJ9 = {
     16842964, 2130903130, 2130903131,
 };

 /**
  * A single entry; 16842948 is also index 0 of styleablea2, styleableb2, styleabled2, styleableZ2
  * and styleabler6, and index 1 of styleablea3.
  */
 public static final int[] styleableK9 = {
     16842948,
 };

 /**
  * Three entries; 16842960 at index 0 here also opens styleablef7 and styleableG9.
  */
 public static final int[] styleableL9 = {
     16842960, 16842994, 16842995,
 };
}
