import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/*
 * GenResources writes every resource file the game reads into src/main/resources/ (all but
 * /uitxt): placeholder art (plain one-colour PNG images, bitmap fonts and sprite sheets), the text
 * table, narrative, prize and level data, and placeholder sounds (silent MIDI files, empty WAV
 * files). Everything comes from the tables below; the byte layouts follow the readers in
 * src/main/java (DataReader, SpriteSheet, BitmapFont, Story, GameData, MiniGame, ObjectDef).
 *
 * Rerun from the repository root: java tools/GenResources.java
 */
public class GenResources {
	static final Path OUT = Path.of("src/main/resources");

	public static void main(String[] args) throws IOException {
		images();
		fonts();
		sounds();
		write("data/StrDef.str", strings());
		write("data/narrative.dat", narrative());
		write("data/bonus.dat", bonuses());
		write("animation/ui.ani", uiSheet().bytes());
		for (int g = 0; g < 5; g++) {
			write("animation/" + SHEETS[g] + ".ani", gameSheet(g).bytes());
			write("data/" + PREFIX[g] + "_object.dat", objects(g));
			write("data/" + PREFIX[g] + "_back.dat", scenes(g));
			write("data/" + PREFIX[g] + "_level.dat", levels(g));
		}
	}

	// ---------------------------------------------------------------- output helpers

	static void write(String name, byte[] data) throws IOException {
		Path path = OUT.resolve(name);
		Files.createDirectories(path.getParent());
		Files.write(path, data);
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Little-endian writer for the /data files: i8, i16, i32 and strings (i16 length, ASCII). */
	static class Out extends ByteArrayOutputStream {
		Out b(int... values) {
			for (int v : values) {
				write(v);
			}
			return this;
		}

		Out s(int... values) {
			for (int v : values) {
				write(v);
				write(v >> 8);
			}
			return this;
		}

		Out i(int v) {
			return s(v, v >> 16);
		}

		Out str(String text) {
			s(text.length());
			writeBytes(text.getBytes(StandardCharsets.US_ASCII));
			return this;
		}
	}

	// ---------------------------------------------------------------- images, fonts, sounds

	/** /image files: name, width, height, colour. */
	static final Object[][] IMAGES = {
		{"disney", 160, 120, 0x3060C0}, {"Frm_enorbus", 160, 120, 0xC03060},
		{"menu_bg", 40, 320, 0x4A2A6A}, {"title", 200, 80, 0xE0B020},
		{"main_menu2", 180, 200, 0x8A4A20}, {"main_menu3", 180, 200, 0x8A6A20},
		{"arrow_ver", 24, 12, 0xF0F0F0}, {"arrow_hor", 24, 24, 0xF0F0F0},
		{"roof", 40, 30, 0xC02020}, {"curtain", 40, 320, 0x901020},
		{"ticket", 20, 14, 0xF0C040}, {"neon_light", 40, 20, 0x20C0C0},
		{"et_bg_bar", 40, 60, 0x406020}, {"rt_bg_bar", 40, 60, 0x204060},
	};

	/** Fonts in MainMenu.loadFonts order: name, line height, colour. */
	static final Object[][] FONTS = {
		{"font_big-1", 16, 0xFFE060}, {"font_big-0", 16, 0xFFFFFF}, {"font_big-2", 16, 0xFFC0A0},
		{"font_small", 12, 0xFFFFFF}, {"font_number-1", 14, 0xC0FFC0}, {"font_number-0", 14, 0xFF6060},
		{"font_trial", 12, 0xC0C0FF},
	};
	static final int GLYPH = 6;

	static void images() throws IOException {
		for (Object[] im : IMAGES) {
			write("image/" + im[0] + ".png", png((Integer) im[1], (Integer) im[2], (Integer) im[3]));
		}
	}

	/** .chw: 91 widths for chars 32..122 (space 0, so it advances 3 px); .png: one block per glyph. */
	static void fonts() throws IOException {
		byte[] widths = new byte[91];
		for (int c = 1; c < 91; c++) {
			widths[c] = GLYPH;
		}
		for (Object[] f : FONTS) {
			write("fonts/" + f[0] + ".chw", widths);
			write("fonts/" + f[0] + ".png", png(90 * GLYPH, (Integer) f[1], (Integer) f[2]));
		}
	}

	static void sounds() throws IOException {
		// Silent MIDI placeholders of one bar (the menu tune loops, win and lose play once).
		for (String name : new String[] {"menu", "win", "lose"}) {
			write("sound/" + name + ".mid", midi());
		}
		// Empty WAV placeholders: the host rejects them cleanly and plays nothing.
		for (String name : new String[] {"egg_toss", "ring_toss", "balloon_pop", "shoot_plate", "shoot_disk"}) {
			write("sound/" + name + ".wav", new byte[0]);
		}
	}

	/** A silent format 0 MIDI file: one track that ends after a bar (384 ticks) of rest. */
	static byte[] midi() {
		Out track = new Out();
		track.b(0x83, 0x00, 0xFF, 0x2F, 0);
		Out file = new Out();
		file.writeBytes("MThd".getBytes(StandardCharsets.US_ASCII));
		file.b(0, 0, 0, 6, 0, 0, 0, 1, 0, 96);
		file.writeBytes("MTrk".getBytes(StandardCharsets.US_ASCII));
		int n = track.size();
		file.b(n >> 24, n >> 16, n >> 8, n);
		file.writeBytes(track.toByteArray());
		return file.toByteArray();
	}

	// ---------------------------------------------------------------- texts

	static final String[] GAME = {"Egg Toss", "Ring Toss", "Balloon Pop", "BB Gun", "Shoot Disks"};

	/**
	 * /data/StrDef.str by index. Font rules: chars ' '..'z' without {|}~; '\n' only in wrapped
	 * texts; words shorter than the wrap width (18 chars at 110/114 px, 29 at 180 px).
	 */
	static final Object[] STRINGS = {
		0, "Reset progress",
		1, "Loading...",
		2, "\nCarnival Booths\n\nFive carnival games in one: Egg Toss, Ring Toss, Balloon Pop, "
			+ "BB Gun and Shoot Disks.\n\nWin tickets in the booths and trade them for prizes at "
			+ "the prize booth.\n\nThe art and sounds are blank placeholders.",
		3, "Egg Toss", 26, "Ring Toss", 60, "Balloon Pop", 55, "BB Gun", 65, "Shoot Disks",
		4, "Shots:", 50, "Time:", 51, "Goal:", 54, "Accuracy:", 86, "no limit",
		62, "Round", 66, "of", 5, " 10", 6, "%",
		53, "Score", 10, "Accuracy", 7, "Total",
		34, "Boss round", 43, "Round", 74, "High score",
		9, "Bonus Prizes", 69, "Trophy Prizes", 48, "Locked",
		85, "Win this prize in a booth to unlock it.",
		15, "Egg Toss Booth", 14, "Ring Toss Booth", 17, "Balloon Pop Booth", 16, "BB Gun Booth",
		19, "Shoot Disks Booth", 18, "Prize Booth",
		22, "Press any key",
		25, "Round over", 58, "Time up",
		32, "Shots:",
		52, "Out of ammo", 64, "Press 0 to reload",
		27, "Yes", 75, "No", 29, "Yes", 61, "No",
		76, "Resume", 90, "Sound: on", 57, "Sound: off", 33, "Help", 71, "Leave booth", 87, "Main menu",
		38, "Paused", 81, "Play",
		36, "Back", 41, "Exit", 77, "Back", 84, "Pause", 70, "Next", 72, "Select", 59, "Trade",
		47, "Version",
		12, "Five booths, five games. Pick a booth on the map and hit as many targets as you can "
			+ "before the time or the shots run out.\n\nEvery 1000 points win a ticket. Trade "
			+ "tickets for prizes at the prize booth.\n\nEgg Toss: left and right aim, hold Fire "
			+ "and let go to throw.\nRing Toss: hold Fire and let go to throw.\nBalloon Pop: hold "
			+ "the number on a balloon, let go to throw.\nBB Gun and Shoot Disks: aim with the "
			+ "arrows, Fire shoots.\n",
		30, "Play with sound?",
		44, "Quit the game?",
		46, "Reset all progress and prizes?",
		40, "Leave this booth?",
		23, "Not enough tickets for this prize.",
		42, "Trade tickets for this prize?",
		37, "Try this round again?",
		49, "This is a demo. Play time is limited.",
		11, "Buy the full game to keep playing.",
		56, "The demo time is over.",
		73, "A boss round! Every shot counts.",
		80, "Boss round",
		28, "The boss round beat you this time.",
		63, "You beat the boss round and won a prize!",
		24, "You beat the boss round!",
		88, "Not this time. Try again!",
		67, "Well done! Round cleared.",
		45, "You won:",
	};

	static byte[] strings() {
		String[] table = new String[91];
		for (int i = 0; i < STRINGS.length; i += 2) {
			table[(Integer) STRINGS[i]] = (String) STRINGS[i + 1];
		}
		Out out = new Out().b(table.length);
		for (String s : table) {
			out.str(s == null ? "-" : s);
		}
		return out.toByteArray();
	}

	/** How each game plays, for its first briefing. */
	static final String[] HOW = {
		"Left and right aim. Hold Fire to set the throw and let go to toss the egg.",
		"Hold Fire to set the power and let go to toss the ring onto a target.",
		"Hold the number on a balloon to move the dart to it, then let go to throw.",
		"Aim with the arrows and press Fire to shoot the plates. Press 0 to reload.",
		"Aim with the arrows and press Fire to shoot the disks as they pass.",
	};

	/** /data/narrative.dat: 39 chapters of one line each (portrait slot, 100% chance). */
	static byte[] narrative() {
		String[] lines = new String[39];
		int[] slots = new int[39];
		lines[0] = "Welcome to the carnival! Pick a booth and win some tickets.";
		lines[1] = "Welcome back! The booths are open.";
		lines[2] = "Which booth next?";
		lines[3] = "Out of tickets? Here are 15 tickets to play on.";
		for (int g = 0; g < 5; g++) {
			String[] game = {
				"Welcome to " + GAME[g] + "! " + HOW[g], "Back for more " + GAME[g] + "?",
				"Good shooting! One star.", "Great shooting! Two stars.", "Perfect! Three stars.",
				"No stars this time.", "You cleared every round of " + GAME[g] + "!",
			};
			for (int k = 0; k < 7; k++) {
				lines[4 + 7 * g + k] = game[k];
				slots[4 + 7 * g + k] = g + 1;
			}
		}
		Out records = new Out();
		int[] offsets = new int[39];
		for (int c = 0; c < 39; c++) {
			offsets[c] = 1 + 39 * 4 + records.size();
			records.b(slots[c], 100, 1).str(lines[c]);
		}
		Out out = new Out().b(0);
		for (int offset : offsets) {
			out.i(offset);
		}
		out.writeBytes(records.toByteArray());
		return out.toByteArray();
	}

	/** The in-play action each game's targets can carry (a score entry of 10 + action). */
	static final int[] ACTION = {5, 0, 7, 2, 9};

	/** /data/bonus.dat: 20 prizes; 0..9 are also the in-play actions. name, banner, description. */
	static final String[][] PRIZES = {
		{"Double Score", "Double points!", "Points count double for a while."},
		{"Triple Score", "Triple points!", "Points count triple for a while."},
		{"Fivefold Score", "Five times the points!", "Points count five times for a while."},
		{"Clock Stop", "Clock stopped!", "Stops the clock for a while."},
		{"Long Clock Stop", "Clock stopped!", "Stops the clock for longer."},
		{"Triple Egg", "Triple egg!", "Egg Toss throws three eggs at once."},
		{"Lucky Charm", "no", "A charm that brings luck."},
		{"Balloon Snap", "Balloon snap!", "Balloon Pop darts snap onto the balloon."},
		{"Lucky Coin", "no", "A coin that brings luck."},
		{"Bullseye", "Bullseye!", "Shoot Disks brings out the big bullseye."},
		{"Teddy Bear", "no", "A soft teddy bear to keep."}, {"Toy Robot", "no", "A wind-up toy robot."},
		{"Kite", "no", "A kite with a long tail."}, {"Yo-yo", "no", "A yo-yo that sleeps."},
		{"Pinwheel", "no", "A pinwheel that spins in the wind."},
		{"Toy Train", "no", "A little train with three cars."},
		{"Spinning Top", "no", "A top that spins for ages."},
		{"Rubber Duck", "no", "A rubber duck for the bath."},
		{"Glow Stick", "no", "A glow stick for the night."},
		{"Gold Cup", "no", "The gold cup of the carnival."},
	};

	static byte[] bonuses() {
		Out out = new Out().b(PRIZES.length);
		for (int i = 0; i < PRIZES.length; i++) {
			out.str(PRIZES[i][0]).str(PRIZES[i][1]).str(PRIZES[i][2]).s(5 + i).b(1);
			// % chance game g aims a target at action i when the level does not permit it
			for (int g = 0; g < 5; g++) {
				out.b(ACTION[g] == i ? 20 : 0);
			}
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- sprite sheets

	/**
	 * A sprite sheet (.ani, big-endian, read by SpriteSheet). Every look is one plain-colour PNG
	 * module (shared by equal looks) drawn as a one-cell group at an offset from the anchor;
	 * every sequence frame shows one look with delay 0.
	 */
	static class Sheet {
		final List<byte[]> modules = new ArrayList<>();
		final Map<String, Integer> moduleIds = new HashMap<>();
		final List<int[]> groups = new ArrayList<>();
		final int[][] seqs;

		Sheet(int count) {
			seqs = new int[count][];
		}

		/** A w x h block of colour rgb with its top-left corner at (dx, dy) from the anchor. */
		int look(int w, int h, int dx, int dy, int rgb) {
			Integer module = moduleIds.get(w + "x" + h + "#" + rgb);
			if (module == null) {
				moduleIds.put(w + "x" + h + "#" + rgb, module = modules.size());
				modules.add(png(w, h, rgb));
			}
			groups.add(new int[] {module, dx, dy});
			return groups.size() - 1;
		}

		void seq(int id, int... looks) {
			seqs[id] = looks;
		}

		/** n frames of one w x h block centred on the anchor. */
		void block(int id, int n, int w, int h, int rgb) {
			int look = look(w, h, -w / 2, -h / 2, rgb);
			int[] frames = new int[n];
			Arrays.fill(frames, look);
			seq(id, frames);
		}

		byte[] bytes() throws IOException {
			for (int id = 0; id < seqs.length; id++) {
				if (seqs[id] == null) {
					block(id, 1, 12, 12, 0x808080);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[8]);
			out.writeShort(groups.size());
			out.writeShort(seqs.length);
			out.writeShort(modules.size());
			out.writeShort(0);
			for (int[] group : groups) {
				// one cell: module, region 0, transform 0, dx, dy
				out.writeShort(1);
				out.writeShort(group[0]);
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(group[1]);
				out.writeShort(group[2]);
			}
			for (int[] seq : seqs) {
				out.writeShort(seq.length);
				for (int group : seq) {
					out.writeShort(group);
					out.writeShort(0);
				}
			}
			out.write(new byte[4 * modules.size()]);
			// Each module: header "OFNI" + 6 bytes, region count 1, 8 bytes, PNG length, PNG. The
			// "OFNI" ending each module (no region block) is also the next module's header start.
			out.writeBytes("OFNI");
			for (byte[] image : modules) {
				out.write(new byte[6]);
				out.writeShort(1);
				out.write(new byte[8]);
				out.writeInt(image.length);
				out.write(image);
				out.writeBytes("OFNI");
			}
			return bytes.toByteArray();
		}
	}

	static Sheet uiSheet() {
		Sheet s = new Sheet(26);
		int[] icons = {0x40C040, 0xC04040, 0x4080E0, 0xE0A040, 0xA040E0, 0x40C0C0};
		for (int i = 0; i < 6; i++) {
			// 0..5 menu icons (0/1 are also yes/no), lit on their last frame once chosen
			s.seq(i, s.look(12, 12, -6, -6, icons[i]), s.look(12, 12, -6, -6, 0xFFFFFF));
		}
		s.block(6, 3, 6, 6, 0xFFFF80);
		s.seq(7, s.look(8, 8, -18, -4, 0xFFFF00), s.look(8, 8, -18, -4, 0xFF8000));
		int[] narrators = {0xE08080, 0x80E080, 0x8080E0, 0xE0E080, 0xE080E0};
		for (int i = 0; i < 5; i++) {
			// 8..12 narrator portraits, above the narration card; two frames while talking
			s.seq(8 + i, s.look(32, 32, -16, -36, narrators[i]), s.look(32, 28, -16, -32, narrators[i]));
		}
		s.seq(13, s.look(130, 35, -65, 0, 0x6A3A1A));
		s.seq(14, s.look(130, 160, -65, 0, 0x2A4A8A));
		s.seq(15, s.look(130, 160, -65, 0, 0x8A6A2A));
		int[] boards = {0x305030, 0x303050, 0x503050, 0x505030, 0x305050, 0x503030};
		int[] boardIds = {20, 16, 17, 18, 21, 19};
		for (int b = 0; b < 6; b++) {
			s.seq(boardIds[b], s.look(240, 320, 0, 0, boards[b]));
		}
		s.seq(22, s.look(20, 20, 0, 0, 0xFFFF00), s.look(20, 20, 0, 0, 0xFFFFFF));
		int[] prize = new int[22];
		for (int i = 0; i < 20; i++) {
			prize[i] = s.look(40, 40, -20, -20, 0x404040 + i * 0x0A0806);
		}
		prize[20] = s.look(40, 40, -20, -20, 0x202020);
		prize[21] = s.look(40, 40, -20, -20, 0x20E020);
		s.seq(23, prize);
		s.block(24, 1, 24, 24, 0xFFD700);
		s.seq(25, s.look(16, 16, 32, 32, 0x5A3A7A), s.look(16, 16, 32, 32, 0x3A2A5A));
		return s;
	}

	static final String[] SHEETS = {"egg_toss", "ring_toss", "balloon_pop", "bb_gun", "shoot_disks"};

	/** The game sheets: ids 0..55, each id the game's classes create; the rest plain grey. */
	static Sheet gameSheet(int g) {
		Sheet s = new Sheet(56);
		switch (g) {
		case 0:
			s.seq(27, s.look(240, 30, 0, 290, 0x6A4A2A));
			s.block(28, 1, 8, 10, 0xFFFFF0);
			s.block(29, 3, 18, 8, 0xFFE040);
			s.seq(30, s.look(12, 12, -6, -12, 0xFF4040));
			s.seq(31, s.look(12, 44, 0, -44, 0x303030));
			s.seq(32, s.look(12, 44, 0, -44, 0xFF8020));
			// carriage units: frame 0 up, the last frame down (they rise by playing backwards)
			s.seq(40, s.look(24, 24, -12, -24, 0x40A040), s.look(24, 16, -12, -16, 0x40A040),
				s.look(24, 8, -12, -8, 0x40A040));
			s.seq(41, s.look(24, 24, -12, -24, 0xFFD700), s.look(24, 16, -12, -16, 0xFFD700),
				s.look(24, 8, -12, -8, 0xFFD700));
			break;
		case 1:
			s.seq(35, s.look(240, 50, 0, 270, 0x2A3A6A));
			s.block(54, 1, 6, 6, 0xA0C0FF);
			s.block(55, 4, 20, 4, 0x6080C0);
			s.seq(25, s.look(99, 14, -117, 35, 0x202020));
			s.seq(23, s.look(95, 10, -115, 37, 0xFF6020));
			s.block(26, 1, 40, 30, 0x505050);
			s.block(24, 3, 8, 8, 0xFFFF00);
			s.block(18, 1, 20, 10, 0xFFA0FF);
			s.block(36, 3, 20, 10, 0x808080);
			// RingTossTarget slot 3: rise, body, hittable body, exit, hit back, hit front (and bonus body)
			s.seq(41, s.look(24, 24, -12, -24, 0x4060E0));
			s.seq(42, s.look(24, 24, -12, -24, 0x60A0FF));
			s.block(43, 2, 24, 24, 0x304080);
			s.seq(44, s.look(32, 32, -16, -28, 0xFFFFFF), s.look(32, 32, -16, -28, 0xC0C0C0),
				s.look(32, 32, -16, -28, 0xFFFFFF), s.look(32, 32, -16, -28, 0xC0C0C0));
			s.block(45, 4, 12, 12, 0xFF4040);
			s.seq(46, s.look(24, 24, -12, -24, 0xFFD700));
			break;
		case 2:
			s.block(20, 1, 10, 10, 0xFFFFFF);
			s.block(0, 1, 6, 10, 0x404040);
			s.block(40, 1, 28, 28, 0xE02020);
			s.seq(41, s.look(28, 28, -14, -14, 0xE02020), s.look(28, 28, -14, -14, 0xC01818));
			s.block(42, 3, 32, 32, 0xFFA0A0);
			s.seq(43, s.look(28, 28, -14, -14, 0xFFD700), s.look(28, 28, -14, -14, 0xE0B800));
			break;
		case 3:
			s.seq(2, s.look(240, 30, 0, 290, 0x5A3A1A));
			s.block(25, 1, 6, 6, 0xFF2020);
			s.seq(38, s.look(6, 8, -3, 0, 0xC0C0C0));
			s.block(16, 6, 30, 30, 0xE0E0D0);
			int[] symbols = {17, 19, 20, 21, 18};
			for (int i = 0; i < 5; i++) {
				s.block(symbols[i], 6, 14, 14, 0x604020 + i * 0x201008);
			}
			for (int i = 22; i <= 24; i++) {
				s.block(i, 3, 24, 24, 0xFFFF80);
			}
			for (int id : new int[] {27, 28, 29, 30, 31, 35}) {
				s.block(id, 1, 14, 14, 0xFFD700);
			}
			s.seq(40, s.look(6, 30, -3, 0, 0x6A4A2A));
			break;
		case 4:
			int[] radii = {20, 17, 12};
			for (int i = 0; i < 3; i++) {
				// disk tiles: frame modes 0..2 (a stacked disk steps up to 2 while it rises)
				int d = 2 * radii[i];
				s.seq(i, s.look(d, d, -d / 2, -d / 2, 0x707070), s.look(d, d, -d / 2, -d / 2, 0xA0A0A0),
					s.look(d, d, -d / 2, -d / 2, 0xF0F0F0));
			}
			int[] balls = {0xE02020, 0x20A020, 0x2040E0, 0xE0A020, 0xA020E0};
			for (int i = 0; i < 5; i++) {
				s.block(3 + i, 1, 12, 12, balls[i]);
			}
			for (int id : new int[] {29, 30, 31, 34, 35}) {
				s.block(id, 1, 12, 12, 0xFFD700);
			}
			s.block(28, 1, 6, 6, 0xFF2020);
			s.block(9, 1, 4, 4, 0x202020);
			s.seq(40, s.look(4, 30, -2, 0, 0x6A4A2A));
			s.seq(41, s.look(4, 30, -2, 0, 0xFFD700));
			for (int k = 0; k < 3; k++) {
				// lane planks: group sprites 42..44 under groups of 1..3 disks
				s.seq(42 + k, s.look(60 + 40 * k, 48, 0, 0, 0x8A5A2A));
			}
			s.seq(45, s.look(96, 96, -48, -48, 0xF0F0F0), s.look(96, 96, -48, -48, 0xE04040),
				s.look(96, 96, -48, -48, 0x40E040), s.look(96, 96, -48, -48, 0xFFD700));
			s.block(46, 1, 6, 6, 0x202020);
			break;
		}
		return s;
	}

	// ---------------------------------------------------------------- game data

	static final String[] PREFIX = {"et", "rt", "bp", "bb", "sd"};

	/**
	 * The object type each game's units use (the unit slot): et CarriageActor 3, rt RingTossTarget 3
	 * (airborne), bp Balloon 0, bb Plate 9, sd DiskActor 0..4 (9 is the roaming bullseye).
	 */
	static final int[] SLOT = {3, 3, 0, 9, 0};

	/**
	 * <p>_object.dat: 10 object types (index = unit slot); the unused ones copy the game's unit.
	 * Each: type, bounds x,y,w,h, animation ids, score entries (value v = (v+1)*100 points, 10 + a =
	 * action a), points. A step's score entry picks its animations (et/sd frames[step], rt six per
	 * step, bp three per step).
	 */
	static byte[] objects(int g) {
		Out out = new Out().b(10);
		for (int type = 0; type < 10; type++) {
			int value = g == 4 && type < 5 ? type : 0;
			int[] bounds, frames, points;
			int[] scores = {value, 10 + ACTION[g]};
			switch (g) {
			case 0:
				bounds = new int[] {-12, -24, 24, 24};
				frames = new int[] {40, 41};
				points = new int[0];
				break;
			case 1:
				// RingTossTarget tests the point bounds-height (12) above its position
				bounds = new int[] {-12, -24, 24, 12};
				frames = new int[] {40, 41, 42, 43, 44, 45, 40, 41, 46, 43, 44, 45};
				points = new int[0];
				break;
			case 2:
				// phase timers in frames (min, max): claim a number, hold it, wait
				bounds = new int[] {-14, -14, 28, 28};
				frames = new int[] {40, 41, 42, 40, 43, 42};
				points = new int[] {10, 30, 120, 200, 20, 60};
				break;
			case 3:
				// points[0]: where the plate sits above its stand
				bounds = new int[] {-15, -15, 30, 30};
				frames = new int[] {40};
				points = new int[] {0, -16};
				break;
			default:
				// disks: height 48 = how far a disk drops when down; type 9 the roaming bullseye
				bounds = type == 9 ? new int[] {0, 0, 0, 0} : new int[] {-20, -20, 40, 48};
				frames = type == 9 ? new int[] {45} : new int[] {40, 41};
				points = new int[0];
				if (type == 9) {
					scores = new int[] {0};
				}
			}
			out.b(type).s(bounds).b(frames.length).b(frames).b(scores.length).b(scores);
			out.b(points.length / 2).s(points);
		}
		return out.toByteArray();
	}

	/** One scene of <p>_back.dat. */
	static void scene(Out out, int width, int[] slots, int[] children, int script, int... units) {
		out.b(1).s(0, -48, width, 48);
		out.b(slots.length / 2).s(slots);
		out.b(children.length / 2).s(children);
		out.s(0);
		out.b(script < 0 ? 0 : 1 + units.length);
		if (script >= 0) {
			out.b(script);
			for (int unit : units) {
				out.b(100 + unit);
			}
		}
		out.s(0);
	}

	/** n unit slots in a row, step apart. */
	static int[] row(int n, int step, int y) {
		int[] slots = new int[2 * n];
		for (int i = 0; i < n; i++) {
			slots[2 * i] = i * step;
			slots[2 * i + 1] = y;
		}
		return slots;
	}

	/**
	 * <p>_back.dat: static groups (no path, start x 0). et/rt/bb: scene 0 a row of 4 (bb 5),
	 * scene 1 a row of 3 (bb 4). bp: one scene without slots (its units come from params[0]).
	 * sd: scenes 0..13 lane groups of 1..3 disks (kind s % 3, random disk types 0..4, child slots
	 * for the stacked disks of lanes 1..3), scene 14 the roaming bullseye group.
	 */
	static byte[] scenes(int g) {
		Out out = new Out();
		int[] none = new int[0];
		switch (g) {
		case 2:
			out.b(1);
			scene(out, 240, none, none, -1);
			break;
		case 4:
			out.b(15);
			for (int s = 0; s < 14; s++) {
				int n = s % 3 + 1;
				int[] disks = row(n, 40, -24);
				for (int i = 0; i < n; i++) {
					disks[2 * i] += 30;
				}
				scene(out, 20 + 40 * n, disks, disks, 42 + s % 3, 0, 1, 2, 3, 4);
			}
			scene(out, 0, none, none, 46);
			break;
		default:
			int step = g == 3 ? 45 : 60;
			out.b(2);
			scene(out, 200, row(g == 3 ? 5 : 4, step, 0), none, -1);
			scene(out, 200, row(g == 3 ? 4 : 3, step, 0), none, -1);
		}
		return out.toByteArray();
	}

	/**
	 * A device (ObjectDef.read order): type = scene, subtype = unit slot, x, y, layer 0 (static,
	 * spawns), direction = seconds a unit stays up, width = seconds between refills (sd: 1 in 20w
	 * chance a disk pops each frame), height = speed (sd lanes: fixed point per frame times 20),
	 * group 0, mode 0, value -1 (stays active after a hit), delay -1 (active at start), speed =
	 * units up at once (-1 all), count = refill step, params.
	 */
	static void device(Out out, int scene, int slot, int x, int y, int up, int refill, int speed,
			int most, int... params) {
		out.b(scene, slot).s(x, y).b(0, up).s(refill, speed).b(0, 0).i(-1).s(-1).b(most, 1);
		out.b(params.length).s(params);
	}

	/** Goal at level 0 and its rise per level, per game. */
	static final int[] GOAL = {500, 400, 300, 600, 800};
	static final int[] GOAL_STEP = {60, 50, 40, 80, 100};
	/** Shots per round: et, rt and sd count them, the others show none (1000 and over). */
	static final int[] SHOTS = {30, 25, 9999, 9999, 40};

	/**
	 * <p>_level.dat: 12 levels, 5 and 11 boss (11 final). Per level: goal, accuracy %, time in
	 * 3 s units, prize unlocked (levels 2, 5, 8, 11 unlock prizes g, g+5, g+10, g+15), action
	 * permitted (levels 3 and 9), shots, devices.
	 */
	static byte[] levels(int g) {
		Out out = new Out().b(12);
		for (int level = 0; level < 12; level++) {
			boolean boss = level == 5 || level == 11;
			boolean more = boss || level >= 6;
			int goal = (GOAL[g] + GOAL_STEP[g] * level) * (boss ? 6 : 5) / 5;
			int accuracy = boss ? 30 : Math.min(5 * level, 25);
			int unlock = level % 3 == 2 ? g + 5 * (level / 3) : -1;
			int permit = level == 3 || level == 9 ? ACTION[g] : -1;
			out.i(goal).b(accuracy).s(20).b(unlock, permit).i(SHOTS[g]);
			int up = 4 - level / 4;
			switch (g) {
			case 0:
				out.b(more ? 2 : 1);
				device(out, 0, SLOT[g], 30, 130, up, 1, 0, more ? 3 : 2);
				if (more) {
					device(out, 1, SLOT[g], 60, 210, up, 1, 0, 2);
				}
				break;
			case 1:
				// airborne units come down 80 px in 2 s before they can be hit
				out.b(more ? 2 : 1);
				device(out, 0, SLOT[g], 30, 80, up + 2, 1, 0, more ? 3 : 2);
				if (more) {
					device(out, 1, SLOT[g], 60, 50, up + 2, 1, 0, 2);
				}
				break;
			case 2:
				out.b(1);
				device(out, 0, SLOT[g], 0, 0, 0, 1, 0, -1, boss ? 7 : 3 + level / 3);
				break;
			case 3:
				// params[0]: plate size row (hit radius 15 + 5 at 2, 12 + 5 at 1)
				out.b(more ? 2 : 1);
				device(out, 0, SLOT[g], 30, 110, 0, 2, 0, -1, more ? 1 : 2);
				if (more) {
					device(out, 1, SLOT[g], 52, 200, 0, 2, 0, -1, 1);
				}
				break;
			default:
				// five lanes, devices 0..4: y, speed, params gap and group kinds (scenes)
				out.b(5);
				for (int lane = 0; lane < 5; lane++) {
					int speed = Math.min(32000, 22000 + 1000 * level + 2500 * lane);
					device(out, 0, 0, 0, 70 + 55 * lane, up, 3, speed, -1, 30, lane % 3, (lane + 1) % 3);
				}
			}
		}
		return out.toByteArray();
	}
}
