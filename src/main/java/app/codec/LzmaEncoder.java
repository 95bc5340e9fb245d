package app.codec;

import game.GameScreen;

public class LzmaEncoder
{
	private GameScreen host;
	public long[] state;
	public int[] matches;
	public byte matchCount = 0;
	public boolean endFound;
	public byte mode;
	public byte propBits;
	public byte pbMode;
	public boolean flag;
	public byte stage;
	public byte repIndex;
	public byte lastDist;

	public LzmaEncoder(GameScreen host, byte propBits)
	{
		this.host = host;
		this.propBits = propBits;
		this.state = new long[4];
		this.matches = new int[5];
		this.endFound = false;
		this.mode = 0;
		this.matchCount = 0;
		this.lastDist = -1;
		this.repIndex = 0;
		this.flag = false;
		this.stage = 0;
	}

	private static int inputByte;
	private static int stateIndex;
	private static int bitPos;
	private static int mode2;
	private static long[] stateWords;
	private static long choice;
	public static int opcode;
	private static boolean isShort;

	public static byte encodeByte(LzmaEncoder enc, byte input, int modeFlags)
	{
		enc.mode = 0;
		stateWords = enc.state;
		opcode = 0;
		isShort = false;
		inputByte = input;
		mode2 = modeFlags;
		stateIndex = inputByte >> 4;
		bitPos = inputByte & 15;
		chooseOp(enc);
		if (opcode > 0 && !isShort)
		{
			enc.matchCount++;
			enc.matches[enc.matchCount] = opcode;
		}
		if (choice == 0L)
		{
			return -1;
		}
		int s = SudokuSolver.findSetBit(choice, 1, 55);
		int index = s >> 4;
		stateWords[index] = SudokuSolver.clearBit(stateWords[index], s);
		if (!enc.endFound && (mode2 & 2) == 2)
		{
			enc.endFound = SudokuSolver.verifyGrid(enc.state, enc.matchCount == 0);
			if (enc.endFound)
			{
			}
		}
		return (byte) s;
	}

	private static void chooseOp(LzmaEncoder enc)
	{
		choice = 0L;
		if ((mode2 & 1) == 1)
		{
			if (enc.endFound)
			{
				return;
			}
			if (enc.matchCount == 0)
			{
				if (SudokuSolver.countSpecial(stateWords) >= 9)
				{
					return;
				}
				if (SudokuSolver.countPairs(stateWords) >= 5)
				{
					return;
				}
			}
			chooseMatch(enc);
		}
		else
		{
			stateWords[stateIndex] = SudokuSolver.setBit(stateWords[stateIndex], inputByte);
			if (enc.matchCount == 0)
			{
				if (SudokuSolver.countSpecial(stateWords) >= 9)
				{
					if (enc.endFound)
					{
						choice = 1L << inputByte;
						return;
					}
					markPattern();
					return;
				}
				if (SudokuSolver.countPairs(stateWords) >= 5)
				{
					if (enc.endFound)
					{
						choice = 1L << inputByte;
						return;
					}
					markShortRep();
					return;
				}
			}
			chooseDistance(enc);
		}
	}

	private static void chooseMatch(LzmaEncoder enc)
	{
		long lowMask = 3L << (bitPos << 2);
		boolean flag1 = (stateWords[stateIndex] & lowMask) == lowMask;
		long highMask = 7L << (bitPos << 2);
		boolean flag2 = (stateWords[stateIndex] & highMask) == highMask;
		int mask = 0;
		if (stateIndex < 3 && (mode2 & 48) == 48)
		{
			mask = SudokuSolver.extractMask(stateWords[stateIndex], bitPos);
		}
		int cost = minCost() + 1;
		if (SudokuSolver.countPatterns(stateWords) > 0)
		{
			cost++;
		}
		long saved = stateWords[stateIndex];
		if (flag2)
		{
			stateWords[stateIndex] = SudokuSolver.subtractMasks(stateWords[stateIndex], highMask);
			int alt = minCost() + 1;
			if (cost > alt)
			{
				cost = alt;
			}
			else
			{
				flag2 = false;
			}
		}
		stateWords[stateIndex] = saved;
		if (flag1)
		{
			stateWords[stateIndex] = SudokuSolver.subtractMasks(stateWords[stateIndex], lowMask);
			int alt = minCost();
			if (cost > alt)
			{
				cost = alt;
				flag2 = false;
			}
			else
			{
				flag1 = false;
			}
		}
		stateWords[stateIndex] = saved;
		long bestState = 0L;
		for (int b = bitPos; mask > 0 && b >= bitPos - 2; b--)
		{
			if ((mask & 1 << b) != 0)
			{
				stateWords[stateIndex] = SudokuSolver.setBit(saved, bitPos);
				stateWords[stateIndex] = SudokuSolver.subtractMasks(stateWords[stateIndex], 273L << (b << 2));
				int alt = minCost();
				if (cost > alt)
				{
					opcode = 256 | b | stateIndex << 4;
					bestState = stateWords[stateIndex];
					flag1 = false;
					flag2 = false;
					cost = alt;
				}
				else
				{
					mask -= 1 << b;
				}
			}
		}
		stateWords[stateIndex] = saved;
		if (flag2)
		{
			SudokuSolver.hasPending = false;
			opcode = 768 | inputByte;
			stateWords[stateIndex] = SudokuSolver.subtractMasks(stateWords[stateIndex], highMask);
			choice = 0L;
			return;
		}
		if (flag1)
		{
			opcode = 512 | inputByte;
			stateWords[stateIndex] = SudokuSolver.subtractMasks(stateWords[stateIndex], lowMask);
			chooseDistance(enc);
		}
		else
		{
			if (mask > 0)
			{
				stateWords[stateIndex] = bestState;
				chooseDistance(enc);
			}
			else
			{
				opcode = 0;
				choice = 0L;
			}
		}
	}

	private static void chooseDistance(LzmaEncoder enc)
	{
		int mask = SudokuSolver.candidateMask(enc, inputByte);
		int bestOpcode = -1;
		int cost = minCost();
		if (SudokuSolver.countPatterns(stateWords) > 0)
		{
			cost++;
		}
		if (mask > 0)
		{
			int x = 0;
			while (mask > 0)
			{
				if ((mask & 1) == 1)
				{
					int sIdx = (enc.matches[x] & 240) >> 4;
					int b = enc.matches[x] & 15;
					long saved = stateWords[sIdx];
					stateWords[sIdx] = SudokuSolver.clearBit(saved, b);
					int alt = minCost() + 1;
					stateWords[sIdx] = saved;
					if (cost > alt)
					{
						bestOpcode = x;
						cost = alt;
					}
				}
				mask >>= 1;
				x++;
			}
		}
		long m = SudokuSolver.maskOf(enc);
		if (m > 0L)
		{
			int x = 0;
			int bestM = 0;
			while (m > 0L)
			{
				if ((m & 1L) == 1L)
				{
					long saved = stateWords[x >> 4];
					stateWords[x >> 4] = SudokuSolver.subtractMasks(saved, 15L << ((x & 15) << 2));
					int alt = minCost() + 1;
					stateWords[x >> 4] = saved;
					if (cost > alt)
					{
						bestM = x;
						cost = alt;
						bestOpcode = -1;
					}
				}
				m >>= 1;
				x++;
			}
			if (bestM > 0)
			{
				SudokuSolver.hasPending = false;
				opcode = 2816 | bestM;
				stateWords[bestM >> 4] = SudokuSolver.subtractMasks(stateWords[bestM >> 4], 15L << ((bestM & 15) << 2));
				choice = 0L;
				return;
			}
		}
		if (bestOpcode > 0)
		{
			SudokuSolver.hasPending = false;
			int sIdx = (enc.matches[bestOpcode] & 240) >> 4;
			int b = enc.matches[bestOpcode] & 15;
			enc.matches[bestOpcode] = 768 | enc.matches[bestOpcode] & 255;
			stateWords[sIdx] = SudokuSolver.clearBit(stateWords[sIdx], b);
			opcode = enc.matches[bestOpcode];
			isShort = true;
			choice = 0L;
		}
		else
		{
			if (enc.endFound)
			{
				choice = 1L << ((stateIndex << 4) + bitPos);
			}
			else
			{
				choice = SudokuSolver.patternMask(stateWords);
				if (choice > 0L)
				{
					return;
				}
				choice = SudokuSolver.pairMask(stateWords);
				if (choice > 0L)
				{
					return;
				}
				minCost();
			}
		}
	}

	private static long[] costs = new long[8];
	private static byte[] bestCost = new byte[8];

	private static int minCost()
	{
		int total = 0;
		int best = -1;
		for (byte s = 0; s < 4; s++)
		{
			costs[s] = 0L;
			costs[s + 4] = 0L;
			bestCost[s] = 99;
			bestCost[s + 4] = 99;
			byte bits = SudokuSolver.countBits(stateWords[s]);
			if (bits == 0)
			{
				bestCost[s] = (byte) 0;
				bestCost[s + 4] = (byte) 99;
			}
			else
			{
				scanCost(stateWords[s], true, 0, s, bits);
			}
		}
		for (int s = 0; s < 4; s++)
		{
			total += bestCost[s];
		}
		for (int s = 0; s < 4; s++)
		{
			int c = 0;
			for (int t = 0; t < 4; t++)
			{
				c += t == s ? bestCost[t + 4] : bestCost[t];
			}
			if (total >= c)
			{
				total = c;
				best = s;
			}
		}
		choice = 0L;
		for (int s = 0; s < 4; s++)
		{
			choice |= SudokuSolver.shiftMask(s == best ? costs[s + 4] : costs[s], s);
		}
		return total;
	}

	// recursively removes pair, run and triple groups and keeps the lowest remaining cost
	private static void scanCost(long bits, boolean allowPair, int slotOffset, byte wordIndex, int cost)
	{
		int pos;
		int runPos;
		if (allowPair)
		{
			long pairMask = 48L;
			for (pos = 1; pos <= 9; ++pos)
			{
				if ((bits & pairMask) == pairMask)
				{
					scanCost(SudokuSolver.subtractMasks(bits, pairMask), false, 4, wordIndex, cost - 2);
				}

				pairMask <<= 4;
			}
		}
		if (wordIndex < 3)
		{
			long runMask = 4368L;
			for (runPos = 3; runPos <= 9; ++runPos)
			{
				if ((bits & runMask) == runMask)
				{
					scanCost(SudokuSolver.subtractMasks(bits, runMask), false, slotOffset, wordIndex, cost - 3);
				}
				runMask <<= 4;
			}
		}
		long tripleMask = 112L;
		for (pos = 1; pos <= 9; ++pos)
		{
			if ((bits & tripleMask) == tripleMask)
			{
				scanCost(SudokuSolver.subtractMasks(bits, tripleMask), false, slotOffset, wordIndex, cost - 3);
			}

			tripleMask <<= 4;
		}
		if (cost < bestCost[wordIndex + slotOffset])
		{
			bestCost[wordIndex + slotOffset] = (byte)cost;
			costs[wordIndex + slotOffset] = bits;
		}
	}

	private static void markShortRep()
	{
		for (int s = 0; s < 4; s++)
		{
			long bits = stateWords[s];
			int v = 0;
			while (bits > 0L)
			{
				if ((bits & 15L) == 1L || (bits & 15L) == 7L)
				{
					choice |= 1L << (s << 4) + v;
				}
				v++;
				bits >>= 4;
			}
		}
	}

	private static void markPattern()
	{
		int s = 0;
		while (s < 3)
		{
			long mask = 3840L;
			int v = 2;
			while (v <= 8)
			{
				if ((stateWords[s] & mask) != 0L)
				{
					choice |= 1L << (s << 4) + v;
				}
				v++;
				mask <<= 4;
			}
			s++;
		}
		if (choice == 0L)
		{
			for (s = 0; s < 3; s++)
			{
				if ((stateWords[s] & 224L) != 0L)
				{
					choice |= 1L << (s << 4) + 1;
				}
				if ((stateWords[s] & 0xe000000000L) != 0L)
				{
					choice |= 1L << (s << 4) + 9;
				}
			}
			long mask = 224L;
			for (int v = 1; v <= 7; v++)
			{
				if ((stateWords[3] & mask) != 0L)
				{
					choice |= 1L << 48 + v;
				}
				mask <<= 4;
			}
		}
	}
}
