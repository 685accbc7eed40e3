import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import com.sina.utils.wma.WmaCallback;

public class FighterCanvas extends Canvas implements Runnable, WmaCallback {
    protected Random random = new Random();
    protected MusicPlayer callback = null;
    protected final short boardSize;
    protected boolean demoMode;
    protected final short maxEnergy;
    protected final short maxEnergy2;
    protected final short jumpSpeed;
    protected boolean jumpHeld;

    protected int [][] fighterStats;

    protected short playerIndex;
    protected short opponentIndex;

    protected Vector effects;
    protected Vector inputTimes;

    byte [][][][] frameData;
    int animTick;
    long startTime;

    // matches the buffered key inputs against the combo table, longest combos first
    protected void matchCombo () {
        // While the opponent's entry 7 is 1, nothing is matched and no input is aged out, so
        // buffered keys wait until it changes.
        if(fighterStats[opponentIndex][7] == 1) {
            return;
        }
        // key codes per fighter: '4', '5', '1', '3', '6', '9' + '3', ...
        short [][][] modCombos = {
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } },
            { { 52 }, { 53 }, { 49 }, { 51 }, { 54 }, { 57, 51 }, { 57, 54 }, { 57, 57, 51 }, { 57, 57, 54 } }
        };

        // j is the 1-based combo number, counting down from the row length (9) so longer combos
        // are tried before their shorter prefixes; row index is j - 1.
        for(short j = (short)modCombos[playerIndex].length; j >= 1; j--) {
            // The bound keeps start + k inside effects; when fewer keys are buffered than the
            // combo needs, no window is compared.
            for(short start = 0; start <= effects.size() - modCombos[playerIndex][j - 1].length; start++) {
                for(short k = 0; k < modCombos[playerIndex][j - 1].length; k++) { 
                    if(modCombos[playerIndex][j - 1][k] != stringToInt((String)effects.elementAt(start + k))) {
                        // jumpHeld keeps the result of the last window compared and is not reset
                        // before the loops, so it also decides the pruning below.
                        jumpHeld = false;
                        break;
                    } else {
                        jumpHeld = true;
                    }
                }
                // A mismatch ends the window scan, and a match empties the buffers, so in practice
                // only the window at start 0 is tested.
                if(!jumpHeld) {
                    break;
                } else {   
                   // A full match is consumed even when entry 2 is not 0; the combo is then
                   // dropped, but the buffers are still cleared below.
                   if(fighterStats[playerIndex][2] == 0) {
                    if(j == modCombos[playerIndex].length) {
                        // Entry 12 must be exactly 30; any other value, even above 30, falls back
                        // to setting entry 2 to 7.
                        if(fighterStats[playerIndex][12] == 30) {
                            fighterStats[playerIndex][7] = 1;
                            fighterStats[playerIndex][8] = 0;
                            fighterStats[playerIndex][9] = fighterStats[playerIndex][0];
                            fighterStats[playerIndex][19] = 1;
                            fighterStats[playerIndex][12] = 0;
                        } else {
                            fighterStats[playerIndex][2] = 7;
                        } 
                    } else { 
                        if(j == 8) {
                            // Costs 10 from entry 12 when available, e.g. 25 becomes 15 with entry
                            // 2 set to 8; below 10 it falls back to 6.
                            if(fighterStats[playerIndex][12] >= 10) {
                                fighterStats[playerIndex][2] = 8; 
                                fighterStats[playerIndex][12] -= 10;
                            } else {
                                 fighterStats[playerIndex][2] = 6; 
                            }
                        } else {
                            if(j == 1) {
                                // Combo 1 yields 9 only when entry 6 is 0 and the opponent's entry
                                // 2 is above 2; combo 2 does the same test against 8192.
                                fighterStats[playerIndex][2] = (short) (fighterStats[playerIndex][6] == 0 ? (fighterStats[opponentIndex][2] > 2 ? 9 : 1) : 1);
                            } else if(j == 2) {
                                fighterStats[playerIndex][2] = (short) (fighterStats[playerIndex][6] == 8192 ? (fighterStats[opponentIndex][2] > 2 ? 9 : 2) : 2);
                            } else {
                                if(fighterStats[opponentIndex][7] != 1) {
                                    fighterStats[playerIndex][2] = j;
                                }
                            }
                        }
                        // In this branch j runs 1 to 8, so combos 4 to 8 store the elapsed
                        // milliseconds and 1 to 3 store 500000.
                        if(j > 3 && j < 10) {
                            fighterStats[playerIndex][13] = (int) (currentTime() - startTime); // elapsed time since start
                        } else {
                            fighterStats[playerIndex][13] = 500000;
                        }
                        // callback starts as null, so it must be set before any match outside demo
                        // mode.
                        if(!demoMode) {
                            callback.onAttack();
                            if(j > 3 && j < 9) {
                                callback.onSpecialAttack();
                            }
                        }
                    }
                    // Runs for every accepted combo, including the longest one.
                    fighterStats[playerIndex][3] = 0;
                    fighterStats[playerIndex][22] = 1;
                    fighterStats[playerIndex][19] = 0;
                   }
                }
                
                // effects and inputTimes are parallel, so they are always cleared together.
                effects.removeAllElements();
                inputTimes.removeAllElements();
            }
        }
        // drop inputs older than one second
        if(!jumpHeld) {
            for(short k = 0; k < inputTimes.size(); k++) {
                // inputTimes holds millisecond timestamps as decimal strings, at the same index as
                // their key in effects.
                if((currentTime() - stringToLong((String)inputTimes.elementAt(k))) > 1000) {
                    effects.removeElementAt(k);
                    inputTimes.removeElementAt(k);
                }
            }
        }
    }

    // returns the other player
    protected short opponent(short player) {
        // Any value other than playerIndex, not just opponentIndex, maps to playerIndex.
        return player == playerIndex ? opponentIndex : playerIndex;
    } 
    // returns the current system time
    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected int abs(int a) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return a < 0 ? -a : a;
    }
    /* remainder of a divided by b */
    protected int mod(int a, int b) {
        // Division truncates toward zero, so the result takes the sign of a: mod(-7, 3) is -1. A b
        // of 0 throws ArithmeticException.
        return a - a / b * b;
    }

    /* converts an integer to a string */
    protected String intToString(int i)  {
        return Integer.toString(i);
    }

     /* converts a long to a string */
    protected String longToString(long s)  {
        return Long.toString(s);
    }

    // converts a string to an int 
    protected int stringToInt(String s)  {
        // Throws NumberFormatException for null or non-numeric text.
        return Integer.parseInt(s);
    }
    // converts a string to a long 
    protected long stringToLong(String s)  {
        return Long.parseLong(s);
    }

    // returns a random integer from 0 up to, but not including, i
    protected int randomInt(int i) {
        // The mask clears the sign bit so the remainder is never negative: -5 becomes 2147483643,
        // and % 10 gives 3. i must be above 0.
        return (random.nextInt() & 0x7fffffff) % i;
    }
    
    protected Image loadImage(String name) {
        Image img;
        try {
            img = Image.createImage(name);
            return img;
        } catch (Exception ex) {
            System.out.println("The error code is 11.\n " + ex.toString());
            // Callers receive null on any failure and must check for it.
            return null;
        }
    }
    
    // loads all images packed in one resource; its bytes are stored shifted by 5
    protected Image [] loadImages(byte num) {
        // Each subSizes row lists the byte lengths of images stored end to end and sums to the
        // matching fileSizes entry, e.g. row 6 sums to 1502.
        int [] fileSizes = { 16717, 15402, 16565, 17361, 16232, 12615, 1502, 2273, 2359, 2280, 440, 2570, 2072, 902, 204 , 521, 1692, 3077 };

        int [][] subSizes = { 
            { 471, 476, 455, 419, 500, 474, 467, 437, 499, 476, 455, 544, 470, 468, 333 , 395, 532, 295, 198, 471, 471, 455, 417, 499, 473, 470, 441, 498, 481, 456, 539, 468, 466, 332 , 395, 532, 291, 198 },
            { 429, 438, 428, 458, 458, 497, 455, 457, 432, 433, 412, 453, 409, 460, 240 , 219, 211, 266, 358, 197, 429, 436, 425, 456, 455, 496, 453, 454, 433, 432, 412, 447, 410, 458, 242 , 219, 211, 268, 359, 197 },
            { 492, 482, 491, 483, 452, 425, 453, 401, 449, 461, 449, 462, 436, 442, 440 , 502, 229, 205, 253, 341, 490, 481, 490, 471, 436, 417, 433, 400, 445, 449, 424, 458, 430, 454, 444, 487 , 230, 206, 251, 321 },
            { 638, 700, 644, 651, 638, 606, 725, 683, 678, 536, 662, 679, 705, 609, 825 , 229, 438, 496, 444, 446, 447, 420, 501, 478, 477, 399, 471, 463, 477, 428, 539, 229 },
            { 532, 513, 533, 608, 485, 473, 520, 542, 522, 495, 578, 589, 527, 504, 441 , 262, 525, 516, 521, 608,  481, 473, 526, 541, 522, 498, 575, 590, 525, 503, 442, 262 },
            { 507, 546, 506, 510, 505, 469, 491, 536, 494, 506, 496, 527, 224, 510, 539 , 512, 509, 496, 466, 484,  534, 495, 500, 499, 529, 225 },
            { 297 , 205 , 201 , 405 , 145 , 249 },
            { 260 , 439 , 365 , 195 , 196 , 210 , 237 , 371 },
            { 200 , 286 , 215 , 191 , 236 , 439 , 198 , 339 , 255 },
            { 2280 },
            { 440 },
            { 228 , 207 , 225 , 190 , 207 , 226 , 229 , 207 , 226 , 190 , 207 , 228 },
            { 208 , 204 , 211 , 209 , 208 , 209 , 208 , 207 , 202 , 206 },
            { 902 },
            { 204 },
            { 521 },
            { 364 , 419 , 283 , 441 , 185 },
            { 471 , 438 , 491 , 638 , 532 , 507 }
        };

        Image [] charSheets = new Image [subSizes[num].length];
        int dataSize = 0;

        // num must be 0 to 17; an index outside that throws here, before the try.
        byte [] modData = new byte[fileSizes[num]];
       
        int i = 0;

        try {
            // Resource names follow the number, e.g. num 3 reads "/3.png".
            InputStream in = getClass().getResourceAsStream(new StringBuffer( "/" ).append( num ).append( ".png" ).toString());

            while(i < fileSizes[num]) {
                // Undoes the stored shift of 5; the byte cast wraps, so a read value of 3 becomes
                // 0xFE.
                modData[i] = (byte)(in.read() - 5);
                i++;
            }

            for(i = 0; i < charSheets.length; i++) {
                // Image i starts at the sum of the earlier sizes, e.g. the second image of row 6
                // starts at offset 297.
                charSheets[i] = Image.createImage(modData, dataSize, subSizes[num][i]);  
                dataSize += subSizes[num][i]; 
            }

            in.close();
            in = null;
            // The whole file was buffered, so the buffer is dropped and collection requested
            // before more loading.
            modData = null;
            System.gc();
            Thread.yield();
        } catch(Exception e) {
            System.out.println("" + "createImage1:" + num + ".png");
            e.printStackTrace();
        }
        
        // After a failure, entries not yet decoded stay null, but the array keeps its full length.
        return charSheets;
    }

    // loads the first image of a packed resource
    protected Image loadFirstImage(int num) {
        Image sprite = null;

        int [] fileSizes = { 16717, 15402, 16565, 17361, 16232, 12615, 1502, 2273, 2359, 4232, 440, 2570, 2072, 902, 204 , 521, 1692, 3077 };

        int [][] subSizes = { 
            { 471, 476, 455, 419, 500, 474, 467, 437, 499, 476, 455, 544, 470, 468, 333 , 395, 532, 295, 198, 471, 471, 455, 417, 499, 473, 470, 441, 498, 481, 456, 539, 468, 466, 332 , 395, 532, 291, 198 },
            { 429, 438, 428, 458, 458, 497, 455, 457, 432, 433, 412, 453, 409, 460, 240 , 219, 211, 266, 358, 197, 429, 436, 425, 456, 455, 496, 453, 454, 433, 432, 412, 447, 410, 458, 242 , 219, 211, 268, 359, 197 },
            { 492, 482, 491, 483, 452, 425, 453, 401, 449, 461, 449, 462, 436, 442, 440 , 502, 229, 205, 253, 341, 490, 481, 490, 471, 436, 417, 433, 400, 445, 449, 424, 458, 430, 454, 444, 487 , 230, 206, 251, 321 },
            { 638, 700, 644, 651, 638, 606, 725, 683, 678, 536, 662, 679, 705, 609, 825 , 229, 438, 496, 444, 446, 447, 420, 501, 478, 477, 399, 471, 463, 477, 428, 539, 229 },
            { 532, 513, 533, 608, 485, 473, 520, 542, 522, 495, 578, 589, 527, 504, 441 , 262, 525, 516, 521, 608,  481, 473, 526, 541, 522, 498, 575, 590, 525, 503, 442, 262 },
            { 507, 546, 506, 510, 505, 469, 491, 536, 494, 506, 496, 527, 224, 510, 539 , 512, 509, 496, 466, 484,  534, 495, 500, 499, 529, 225 },
            { 297 , 205 , 201 , 405 , 145 , 249 },
            { 260 , 439 , 365 , 195 , 196 , 210 , 237 , 371 },
            { 200 , 286 , 215 , 191 , 236 , 439 , 198 , 339 , 255 },
            { 4232 },
            { 440 },
            { 228 , 207 , 225 , 190 , 207 , 226 , 229 , 207 , 226 , 190 , 207 , 228 },
            { 208 , 204 , 211 , 209 , 208 , 209 , 208 , 207 , 202 , 206 },
            { 902 },
            { 204 },
            { 521 },
            { 364 , 419 , 283 , 441 , 185 },
            { 471 , 438 , 491 , 638 , 532 , 507 }
        };
       
        int dataSize = 0;

        byte [] modData = new byte[fileSizes[num]];
        int i = 0;

        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer( "/" ).append( num ).append( ".png" ).toString());

            // The whole file is buffered even though only its first image is decoded.
            while(i < fileSizes[num]) {
                modData[i] = (byte)(in.read() - 5);
                i++;
            }

            sprite = Image.createImage(modData, dataSize, subSizes[num][0]);  

            in.close();
            in = null;
            modData = null;
            System.gc();
            Thread.yield();
        } catch(Exception e) {
            System.out.println("" + "createImage2:" + num + ".png");
            e.printStackTrace();
        }
        
        return sprite;
    }
}
