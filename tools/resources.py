#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the archives /<name>.dat in the layout
GameAssets.readPackedEntry reads, and the maps /m0-/m5 in the layout GameAssets.loadLevel reads.
Every image is a plain single-colour placeholder of the size the code cuts.
Run from the project's root: python3 tools/resources.py
"""
import os, struct, zlib

OUT = "src/main/resources"


def png(width, height, rgba):
    row = b"\0" + bytes(rgba) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


def archive(name, entries):
    header = struct.pack(">ii", len(entries), sum(len(d) for _, d in entries))
    for key, data in entries:
        header += struct.pack(">i", len(data)) + struct.pack(">H", len(key)) + key.encode()
    with open(os.path.join(OUT, name + ".dat"), "wb") as f:
        f.write(header + b"".join(d for _, d in entries))


def solid(width, height, colour, alpha=255):
    return png(width, height, ((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, alpha))


# The small font: glyph widths of characters 0-255 (control characters have none).
widths = [0 if c < 32 else 3 if c == 32 else 5 for c in range(256)]
positions, x = [], 0
for w in widths:
    positions.append(x)
    x += w
font_positions = struct.pack(">i", 256) + b"".join(struct.pack(">h", p) for p in positions)

TEXTS = {
    0: "Loading...", 1: "OK", 2: "Back", 3: "Continue", 4: "New game", 5: "Quick play",
    6: "Options", 7: "Records", 8: "Help", 9: "Exit", 10: "Paused", 11: "Continue",
    12: "Restart", 13: "Info", 14: "Quit", 15: "Choose group", 16: "Reds", 17: "Blues",
    18: "Greens", 19: " (bonus)", 20: "Yellows", 21: "Purples", 22: "Cyans", 23: "Game mode",
    24: "Race", 26: "Options", 27: "Option", 28: "On", 29: "Off", 30: "Difficulty",
    31: "Easy", 32: "Normal", 33: "Hard", 34: "Credits", 35: "About", 39: "Training",
    40: "Walk", 41: "Jump", 42: "Cards", 43: "Attack", 44: "Rival", 45: "Goal",
    47: "Game paused", 48: "Please wait", 52: "Go!", 53: "Press a key", 54: "You win!",
    55: "You lose", 56: "the race?", 59: "Yes", 60: "No", 61: "Do you really",
    62: "want to exit?", 63: "want to quit", 64: "Groups", 65: "Training", 66: "Story",
    67: "Your group", 68: "A hard win!", 69: "Next", 70: "Menu", 71: "Skip",
    72: "New record!", 73: "No record", 74: "Out of memory",
}
labels = "\n".join(TEXTS.get(i, "-") for i in range(75)).encode()

GROUPS = ["Reds", "Blues", "Greens", "Yellows", "Purples", "Cyans"]


def page(lines):
    return "".join(line + "\r" for line in lines).encode()


texts = [
    ("l", labels),
    ("fr", font_positions),
    ("cr", page(["Credits", "", "Game and art:", "placeholders", "", "Host: MicroEmulator"])),
    ("ab", page(["About", "", "Version #      ", "A race of two pieces."])),
    ("trn", page(["Training", "", "Pick the group to race,", "then your own group,",
                  "then a lesson.", "Next goes on."])),
    ("hlp", page(["How to play", "", "Race your piece down", "the board to the goal",
                  "row before the rival.", "", "Arrows: step one cell,", "only onto a tile.",
                  "Each step down fills", "the gauge (0 to 8).", "", "Fire with a full gauge:",
                  "jump two rows.", "", "Step on a card to take", "it (four at most).", "",
                  "Fire beside the rival", "with a card: attack,", "its gauge empties.", "",
                  "Left soft key: menu."])),
    ("stor", page(["Story", "", "Six groups race on", "their own boards.", "",
                   "Beat each group's", "piece on its board", "and win its emblem:", "",
                   "<1.0> <1.1> <1.2> <1.3> <1.4> <1.5>", "", "Whoever holds all", "of them",
                   "rules the boards.", "", "Good luck!"])),
]
for k, name in enumerate(GROUPS):
    texts.append(("g%di" % k, page(["<1.%d> %s" % (k, name), "", "Icons: <2.%d><2.%d><2.%d>" % (3 * k, 3 * k + 1, 3 * k + 2),
                                     "", "The %s race on" % name, "board %d." % k])))

os.makedirs(OUT, exist_ok=True)
archive("t", texts)
archive("i", [("g", solid(176, 208, 0x556B2F)), ("p", solid(16, 8, 0xFF8800)), ("c", solid(8, 8, 0xFFFF00)),
              ("o", solid(120, 20, 0xFFD700)), ("i", solid(220, 11, 0x00CC66)), ("t", solid(76, 12, 0xCC3300)),
              ("r", solid(176, 208, 0x444466)), ("n", solid(4, 12, 0xFFFFFF)), ("u", solid(176, 14, 0x333333)),
              ("d", solid(176, 24, 0x333333)), ("b", solid(42, 25, 0x990099)), ("m", solid(72, 6, 0x999999))])
# The goal gate is see-through, so the board shows under it.
archive("p", [("a", solid(100, 36, 0xAA0000)), ("e", solid(76, 36, 0x0000AA)),
              ("f", solid(186, 141, 0xFFFFFF, 96)), ("t1", solid(x, 12, 0x3399FF))])

SUITS = [0xDD2222, 0x2244DD, 0x22AA22, 0xDDCC00, 0x9922BB, 0x22BBCC]
ROW_OFFSETS = [48, 54, 56, 50, 49, 46]
ROW_HEIGHTS = [41, 63, 61, 20, 49, 39]
FRAME_WIDTHS = [140, 138, 140, 140, 158, 142]
FRAME_HEIGHTS = [166, 167, 168, 165, 168, 166]
for k in range(6):
    c = SUITS[k]
    archive("g%d" % k, [("gc", solid(128, ROW_OFFSETS[k], c)), ("gd", solid(52, 48, c)),
                        ("gh", solid(160, ROW_HEIGHTS[k], c)), ("gw", solid(FRAME_WIDTHS[k], FRAME_HEIGHTS[k], c)),
                        ("gl", solid(276, 91, c)), ("gf", solid(33 * 32, 50, c))])
    archive("s%d" % k, [("r%d" % j, solid(17 * 38, 20, 0x705030 + 0x101008 * j + 0x000810 * k)) for j in range(7)])

    # Map k: 5 x 30 cells on tile set k; start (1, 1), goal row 27, the gate's halves on row 21.
    # Every third row from 3 to 24 has one hole; rows 28 and 29 stand past the goal.
    width, height = 5, 30
    tiles = []
    for r in range(height):
        for col in range(width):
            hole = r % 3 == 0 and 3 <= r <= 24 and col == (r * 3 + k) % width
            tiles.append(-1 if hole else (r * 5 + col) % 119)
    data = struct.pack(">bhh", k, width, height) + struct.pack(">8h", 1, 1, 1, 27, 0, 21, 2, 21)
    data += struct.pack(">%dh" % len(tiles), *tiles)
    with open(os.path.join(OUT, "m%d" % k), "wb") as f:
        f.write(data)
