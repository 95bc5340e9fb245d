/*
 * Chooses one player's move for an offered or drawn tile: claim it as a run, triplet or kong, turn
 * held tiles or an existing meld into a kong, or pick a discard. A hand is four longs, one per
 * suit, and each rank uses a 4-bit nibble. decideMove is the only entry point and loads the static
 * working fields. planMove then branches on whether the tile is offered or drawn. chooseClaim and
 * chooseKongOrDiscard compare candidates by the leftover count from countLeftover, which recurses
 * through scanMelds. The working state is static and handBits aliases the player's own array, so
 * the hand changes in place and calls must not overlap.
 */
package app.codec;

import game.GameScreen;

public class LzmaEncoder
{
	private GameScreen host;
	/**
	 * Indexed by suit (tile code >> 4); rank r uses bits 4r to 4r+3, and the masks here read one
	 * to four copies as the low 1, 2, 3 or 4 bits of that nibble.
	 */
	public long[] handTiles;
	/**
	 * decideMove increments meldCount before writing, so it fills melds from index 1 and never
	 * slot 0. The low byte is suit << 4 | rank and the upper bits give the kind: 256 run, 512
	 * triplet, 768 kong, 2816 kong from four held tiles.
	 */
	public int[] meldCodes;
	public byte meldCount = 0;
	public boolean readyDeclared;
	public byte readyStep;
	public byte seatIndex;
	public byte discardTile;
	public boolean readyShown;
	public byte heavenlyReady;
	public byte repIndex;
	public byte lastDist;

	public LzmaEncoder(GameScreen host, byte seatIndex)
	{
		this.host = host;
		this.seatIndex = seatIndex;
		this.handTiles = new long[4];
		this.meldCodes = new int[5];
		this.readyDeclared = false;
		this.readyStep = 0;
		this.meldCount = 0;
		this.lastDist = -1;
		this.repIndex = 0;
		this.readyShown = false;
		this.heavenlyReady = 0;
	}

	private static int offeredTile;
	private static int tileSuit;
	private static int tileRank;
	private static int actionFlags;
	private static long[] handBits;
	/**
	 * Bit suit * 16 + rank marks a discard candidate; zero means no discard follows.
	 */
	private static long discardMask;
	/**
	 * Meld chosen in this call, or 0 when none.
	 */
	public static int meldCode;
	private static boolean addedKong;

	/**
	 * Returns the discarded tile code, or -1 when nothing is discarded (claim declined, or a kong
	 * chosen). Flag bit 1 marks an offered tile, bit 2 allows declaring ready, and bits 16 and 32
	 * together allow runs.
	 */
	public static byte decideMove(LzmaEncoder player, byte tile, int modeFlags)
	{
		player.readyStep = 0;
		handBits = player.handTiles;
		meldCode = 0;
		addedKong = false;
		offeredTile = tile;
		actionFlags = modeFlags;
		// Example: code 0x25 is suit 2, rank 5.
		tileSuit = offeredTile >> 4;
		tileRank = offeredTile & 15;
		planMove(player);
		// An added kong already rewrote its meld in place, so only new melds are appended.
		if (meldCode > 0 && !addedKong)
		{
			player.meldCount++;
			player.meldCodes[player.meldCount] = meldCode;
		}
		if (discardMask == 0L)
		{
			return -1;
		}
		// The bit index is itself a tile code, so s >> 4 picks the suit word to remove it from.
		int s = SudokuSolver.findSetBit(discardMask, 1, 55);
		int index = s >> 4;
		handBits[index] = SudokuSolver.clearBit(handBits[index], s);
		// Ready is only checked after a discard, when flag bit 2 is set and it is not yet
		// declared.
		if (!player.readyDeclared && (actionFlags & 2) == 2)
		{
			player.readyDeclared = SudokuSolver.isReadyHand(player.handTiles, player.meldCount == 0);
		}
		return (byte) s;
	}

	private static void planMove(LzmaEncoder player)
	{
		discardMask = 0L;
		// An offered tile is not put in the hand. A ready hand, or a meldless hand with
		// countOrphans >= 9 or countPairs >= 5, passes with discardMask 0, so decideMove returns
		// -1.
		if ((actionFlags & 1) == 1)
		{
			if (player.readyDeclared)
			{
				return;
			}
			if (player.meldCount == 0)
			{
				if (SudokuSolver.countOrphans(handBits) >= 9)
				{
					return;
				}
				if (SudokuSolver.countPairs(handBits) >= 5)
				{
					return;
				}
			}
			chooseClaim(player);
		}
		else
		{
			// A drawn tile joins the hand before any evaluation.
			handBits[tileSuit] = SudokuSolver.setBit(handBits[tileSuit], offeredTile);
			if (player.meldCount == 0)
			{
				if (SudokuSolver.countOrphans(handBits) >= 9)
				{
					// Once ready, the special hand keeps its tiles and throws back the tile just
					// drawn.
					if (player.readyDeclared)
					{
						discardMask = 1L << offeredTile;
						return;
					}
					markOrphansDiscards();
					return;
				}
				if (SudokuSolver.countPairs(handBits) >= 5)
				{
					if (player.readyDeclared)
					{
						discardMask = 1L << offeredTile;
						return;
					}
					markSevenPairsDiscards();
					return;
				}
			}
			chooseKongOrDiscard(player);
		}
	}

	private static void chooseClaim(LzmaEncoder player)
	{
		// pungBits tests two held copies and kongBits three; for rank 4, pungBits is 3L << 16.
		long pungBits = 3L << (tileRank << 2);
		boolean canPung = (handBits[tileSuit] & pungBits) == pungBits;
		long kongBits = 7L << (tileRank << 2);
		boolean canKong = (handBits[tileSuit] & kongBits) == kongBits;
		int mask = 0;
		if (tileSuit < 3 && (actionFlags & 48) == 48)
		{
			mask = SudokuSolver.chowStarts(handBits[tileSuit], tileRank);
		}
		// Baseline cost of passing: leftover tiles plus 1, plus 1 more if countIsolated is
		// positive. Every option must beat it strictly, so on a tie the earlier choice stays.
		int cost = countLeftover() + 1;
		if (SudokuSolver.countIsolated(handBits) > 0)
		{
			cost++;
		}
		long saved = handBits[tileSuit];
		// A kong removes three copies but, like passing, pays the extra 1.
		if (canKong)
		{
			handBits[tileSuit] = SudokuSolver.subtractMasks(handBits[tileSuit], kongBits);
			int alt = countLeftover() + 1;
			if (cost > alt)
			{
				cost = alt;
			}
			else
			{
				canKong = false;
			}
		}
		handBits[tileSuit] = saved;
		if (canPung)
		{
			handBits[tileSuit] = SudokuSolver.subtractMasks(handBits[tileSuit], pungBits);
			int alt = countLeftover();
			if (cost > alt)
			{
				cost = alt;
				canKong = false;
			}
			else
			{
				canPung = false;
			}
		}
		handBits[tileSuit] = saved;
		long bestState = 0L;
		// Starts tileRank down to tileRank - 2 are tried. Each tried start that does not lower the
		// cost is cleared from mask, which the run branch below relies on.
		for (int b = tileRank; mask > 0 && b >= tileRank - 2; b--)
		{
			if ((mask & 1 << b) != 0)
			{
				handBits[tileSuit] = SudokuSolver.setBit(saved, tileRank);
				// 273 is 0x111, one copy in each of three neighbouring nibbles, so shifted by b <<
				// 2 it takes ranks b, b+1 and b+2 once the offered tile is added.
				handBits[tileSuit] = SudokuSolver.subtractMasks(handBits[tileSuit], 273L << (b << 2));
				int alt = countLeftover();
				if (cost > alt)
				{
					// Example: a run from rank 3 in suit 1 is 256 | 3 | 16 = 275.
					meldCode = 256 | b | tileSuit << 4;
					bestState = handBits[tileSuit];
					canPung = false;
					canKong = false;
					cost = alt;
				}
				else
				{
					mask -= 1 << b;
				}
			}
		}
		// Each trial restores the suit word, so the chosen option applies to the unchanged hand.
		handBits[tileSuit] = saved;
		// A kong sets no discard, so decideMove returns -1.
		if (canKong)
		{
			SudokuSolver.replacementDrawn = false;
			meldCode = 768 | offeredTile;
			handBits[tileSuit] = SudokuSolver.subtractMasks(handBits[tileSuit], kongBits);
			discardMask = 0L;
			return;
		}
		if (canPung)
		{
			meldCode = 512 | offeredTile;
			handBits[tileSuit] = SudokuSolver.subtractMasks(handBits[tileSuit], pungBits);
			chooseKongOrDiscard(player);
		}
		else
		{
			if (mask > 0)
			{
				handBits[tileSuit] = bestState;
				chooseKongOrDiscard(player);
			}
			else
			{
				// Declining leaves the hand untouched and decideMove returns -1.
				meldCode = 0;
				discardMask = 0L;
			}
		}
	}

	private static void chooseKongOrDiscard(LzmaEncoder player)
	{
		// Set bit x refers to meldCodes[x]. Removing that meld's tile from the hand is scored with
		// the same +1 as any kong.
		int mask = SudokuSolver.addedKongMask(player, offeredTile);
		int bestOpcode = -1;
		int cost = countLeftover();
		if (SudokuSolver.countIsolated(handBits) > 0)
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
					int suit = (player.meldCodes[x] & 240) >> 4;
					int b = player.meldCodes[x] & 15;
					long saved = handBits[suit];
					handBits[suit] = SudokuSolver.clearBit(saved, b);
					int alt = countLeftover() + 1;
					handBits[suit] = saved;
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
		// Each set bit x is a tile code; its full nibble 15 << ((x & 15) << 2) is removed for
		// scoring.
		long m = SudokuSolver.kongMask(player);
		if (m > 0L)
		{
			int x = 0;
			int bestM = 0;
			while (m > 0L)
			{
				if ((m & 1L) == 1L)
				{
					long saved = handBits[x >> 4];
					handBits[x >> 4] = SudokuSolver.subtractMasks(saved, 15L << ((x & 15) << 2));
					int alt = countLeftover() + 1;
					handBits[x >> 4] = saved;
					if (cost > alt)
					{
						bestM = x;
						cost = alt;
						// A better kong from held tiles cancels any added-kong pick.
						bestOpcode = -1;
					}
				}
				m >>= 1;
				x++;
			}
			if (bestM > 0)
			{
				SudokuSolver.replacementDrawn = false;
				meldCode = 2816 | bestM;
				handBits[bestM >> 4] = SudokuSolver.subtractMasks(handBits[bestM >> 4], 15L << ((bestM & 15) << 2));
				discardMask = 0L;
				return;
			}
		}
		if (bestOpcode > 0)
		{
			SudokuSolver.replacementDrawn = false;
			int suit = (player.meldCodes[bestOpcode] & 240) >> 4;
			int b = player.meldCodes[bestOpcode] & 15;
			// The meld keeps its tile in the low byte and becomes kind 768.
			player.meldCodes[bestOpcode] = 768 | player.meldCodes[bestOpcode] & 255;
			handBits[suit] = SudokuSolver.clearBit(handBits[suit], b);
			meldCode = player.meldCodes[bestOpcode];
			addedKong = true;
			discardMask = 0L;
		}
		else
		{
			if (player.readyDeclared)
			{
				// A ready hand throws away the tile just handled, rebuilt from its suit and rank.
				discardMask = 1L << ((tileSuit << 4) + tileRank);
			}
			else
			{
				// Discard preference: isolatedMask, then loneMask, then the leftover tiles of the
				// best grouping.
				discardMask = SudokuSolver.isolatedMask(handBits);
				if (discardMask > 0L)
				{
					return;
				}
				discardMask = SudokuSolver.loneMask(handBits);
				if (discardMask > 0L)
				{
					return;
				}
				// Called only to rewrite discardMask with the leftover tiles; the count is not
				// needed.
				countLeftover();
			}
		}
	}

	/**
	 * Slots 0-3 hold each suit's best result with no pair taken, slots 4-7 with one pair taken;
	 * the masks keep the leftover tiles.
	 */
	private static long[] leftoverMasks = new long[8];
	private static byte[] leftoverCounts = new byte[8];

	private static int countLeftover()
	{
		int total = 0;
		int best = -1;
		for (byte s = 0; s < 4; s++)
		{
			leftoverMasks[s] = 0L;
			leftoverMasks[s + 4] = 0L;
			// 99 marks a result not yet found. An empty suit costs 0 without a pair and stays 99
			// with one, so it never supplies the pair.
			leftoverCounts[s] = 99;
			leftoverCounts[s + 4] = 99;
			byte bits = SudokuSolver.countBits(handBits[s]);
			if (bits == 0)
			{
				leftoverCounts[s] = (byte) 0;
				leftoverCounts[s + 4] = (byte) 99;
			}
			else
			{
				scanMelds(handBits[s], true, 0, s, bits);
			}
		}
		for (int s = 0; s < 4; s++)
		{
			total += leftoverCounts[s];
		}
		// The hand takes its one pair from a single suit. For each s the sum swaps in that suit's
		// pair slot; >= lets the pair win ties, and the last such suit wins. Example: no-pair
		// costs 1,2,0,0 (total 3) and pair cost 0 for suit 0 give 2, so best = 0.
		for (int s = 0; s < 4; s++)
		{
			int c = 0;
			for (int t = 0; t < 4; t++)
			{
				c += t == s ? leftoverCounts[t + 4] : leftoverCounts[t];
			}
			if (total >= c)
			{
				total = c;
				best = s;
			}
		}
		// These leftover tiles of the chosen split become the discard candidates.
		discardMask = 0L;
		for (int s = 0; s < 4; s++)
		{
			discardMask |= SudokuSolver.suitTileMask(s == best ? leftoverMasks[s + 4] : leftoverMasks[s], s);
		}
		return total;
	}

	// recursively removes pair, chow and pung groups and keeps the lowest remaining cost
	private static void scanMelds(long bits, boolean allowPair, int slotOffset, byte suit, int cost)
	{
		int pos;
		int runPos;
		// cost starts as the suit's tile count and drops by 2 per pair and 3 per group, so the
		// stored value is the number of tiles left ungrouped.
		if (allowPair)
		{
			long pairMask = 48L;
			for (pos = 1; pos <= 9; ++pos)
			{
				if ((bits & pairMask) == pairMask)
				{
					scanMelds(SudokuSolver.subtractMasks(bits, pairMask), false, 4, suit, cost - 2);
				}

				pairMask <<= 4;
			}
		}
		// Runs exist only in suits 0-2. 4368 is 0x1110, one copy each of ranks 1-3, shifted one
		// rank per step up to 7-8-9.
		if (suit < 3)
		{
			long chowMask = 4368L;
			for (runPos = 3; runPos <= 9; ++runPos)
			{
				if ((bits & chowMask) == chowMask)
				{
					scanMelds(SudokuSolver.subtractMasks(bits, chowMask), false, slotOffset, suit, cost - 3);
				}
				chowMask <<= 4;
			}
		}
		// 112 is 0x70, three copies of rank 1.
		long pungMask = 112L;
		for (pos = 1; pos <= 9; ++pos)
		{
			if ((bits & pungMask) == pungMask)
			{
				scanMelds(SudokuSolver.subtractMasks(bits, pungMask), false, slotOffset, suit, cost - 3);
			}

			pungMask <<= 4;
		}
		// Every node of the recursion is compared, so the minimum over all paths is kept.
		if (cost < leftoverCounts[suit + slotOffset])
		{
			leftoverCounts[suit + slotOffset] = (byte)cost;
			leftoverMasks[suit + slotOffset] = bits;
		}
	}

	private static void markSevenPairsDiscards()
	{
		for (int s = 0; s < 4; s++)
		{
			long bits = handBits[s];
			int v = 0;
			while (bits > 0L)
			{
				// Nibble values 1 and 7 are one and three copies, the counts that are not whole
				// pairs; v advances one rank per 4-bit shift.
				if ((bits & 15L) == 1L || (bits & 15L) == 7L)
				{
					discardMask |= 1L << (s << 4) + v;
				}
				v++;
				bits >>= 4;
			}
		}
	}

	private static void markOrphansDiscards()
	{
		int s = 0;
		while (s < 3)
		{
			// 3840 is 0xF00, rank 2; ranks 2-8 of suits 0-2 are marked first.
			long mask = 3840L;
			int v = 2;
			while (v <= 8)
			{
				if ((handBits[s] & mask) != 0L)
				{
					discardMask |= 1L << (s << 4) + v;
				}
				v++;
				mask <<= 4;
			}
			s++;
		}
		// Only if none remain: ranks 1 and 9 of suits 0-2 and ranks 1-7 of suit 3 held two or more
		// times (0xE0 and 0xE000000000 test copy bits 2-4).
		if (discardMask == 0L)
		{
			for (s = 0; s < 3; s++)
			{
				if ((handBits[s] & 224L) != 0L)
				{
					discardMask |= 1L << (s << 4) + 1;
				}
				if ((handBits[s] & 0xe000000000L) != 0L)
				{
					discardMask |= 1L << (s << 4) + 9;
				}
			}
			long mask = 224L;
			for (int v = 1; v <= 7; v++)
			{
				if ((handBits[3] & mask) != 0L)
				{
					discardMask |= 1L << 48 + v;
				}
				mask <<= 4;
			}
		}
	}
}
