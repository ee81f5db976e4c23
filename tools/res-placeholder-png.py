#!/usr/bin/env python3
"""Writes the placeholder PNGs of src/main/res/drawable (plain bitmaps and nine-patches).

Only the drawables the code decodes as bitmaps (BitmapFactory, openRawResource, a cast to
BitmapDrawable) or that need a nine-patch or a fixed intrinsic size are PNGs; the rest are XML
shapes. Each PNG is one plain shape in one colour. Usage: res-placeholder-png.py RES_DIR
"""
import struct
import sys
import zlib


def png(path, w, h, px):
    """px: list of rows, each a list of (r, g, b, a)."""
    raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in px)

    def chunk(kind, data):
        c = struct.pack('>I', len(data)) + kind + data
        return c + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)))
        f.write(chunk(b'IDAT', zlib.compress(raw, 9)))
        f.write(chunk(b'IEND', b''))


def argb(v):
    return ((v >> 16) & 255, (v >> 8) & 255, v & 255, (v >> 24) & 255)


CLEAR = (0, 0, 0, 0)


def canvas(w, h):
    return [[CLEAR] * w for _ in range(h)]


def rect(px, x0, y0, x1, y1, col):
    for y in range(y0, y1):
        for x in range(x0, x1):
            px[y][x] = col


def rrect(px, x0, y0, x1, y1, r, col):
    """Rounded rectangle [x0,x1) x [y0,y1) with corner radius r."""
    for y in range(y0, y1):
        for x in range(x0, x1):
            cx = min(max(x + 0.5, x0 + r), x1 - r)
            cy = min(max(y + 0.5, y0 + r), y1 - r)
            if (x + 0.5 - cx) ** 2 + (y + 0.5 - cy) ** 2 <= r * r:
                px[y][x] = col


def disc(px, w, h, col):
    rrect(px, 0, 0, w, h, min(w, h) / 2.0, col)


def triangle(px, w, h, col, left):
    """Arrow head pointing left or right, filling the canvas height."""
    for y in range(h):
        half = abs(y + 0.5 - h / 2.0) / (h / 2.0)
        for x in range(w):
            t = (x + 0.5) / w
            if (t if left else 1 - t) >= half:
                px[y][x] = col


def plain(res, name, w, h, draw):
    px = canvas(w, h)
    draw(px)
    png('%s/drawable/%s.png' % (res, name), w, h, px)


def ninepatch(res, name, w, h, draw, stretch, pad):
    """stretch, pad: margins (in content pixels) of the stretchable and content areas."""
    px = canvas(w, h)
    draw(px)
    black = (0, 0, 0, 255)
    out = [[CLEAR] * (w + 2)] + [[CLEAR] + row + [CLEAR] for row in px] + [[CLEAR] * (w + 2)]
    for x in range(1 + stretch, 1 + w - stretch):
        out[0][x] = black
    for y in range(1 + stretch, 1 + h - stretch):
        out[y][0] = black
    for x in range(1 + pad, 1 + w - pad):
        out[h + 1][x] = black
    for y in range(1 + pad, 1 + h - pad):
        out[y][w + 1] = black
    png('%s/drawable/%s.9.png' % (res, name), w + 2, h + 2, out)


def main(res):
    white = argb(0xFFFFFFFF)
    blue = argb(0xFF33B5E5)
    # Folder tiles of the pickers (decoded by FolderIcon): folder yellow and shortcut teal.
    plain(res, 'appfolder', 48, 48, lambda p: rrect(p, 2, 6, 46, 42, 5, argb(0xFFFFB300)))
    plain(res, 'shortcutfolder', 48, 48, lambda p: rrect(p, 2, 6, 46, 42, 5, argb(0xFF26A69A)))
    # Folder icon base that the mini icons are drawn on, and an empty mini slot.
    plain(res, 'home_folder_folder', 48, 48, lambda p: rrect(p, 0, 0, 48, 48, 6, argb(0xC0455A64)))
    plain(res, 'home_folder_empty_icon', 19, 19, lambda p: rrect(p, 0, 0, 19, 19, 3, argb(0x50FFFFFF)))
    # Default and unavailable application icons.
    plain(res, 'ic_launcher_application', 48, 48, lambda p: rrect(p, 2, 2, 46, 46, 8, argb(0xFF78909C)))
    plain(res, 'sym_app_on_sd_unavailable_icon', 48, 48, lambda p: rrect(p, 2, 2, 46, 46, 8, argb(0xFF5F5F5F)))
    # Paginator arrows and dots.
    plain(res, 'home_arrow_left', 10, 16, lambda p: triangle(p, 10, 16, argb(0xDDFFFFFF), True))
    plain(res, 'home_arrow_right', 10, 16, lambda p: triangle(p, 10, 16, argb(0xDDFFFFFF), False))
    plain(res, 'home_pagination_selected', 8, 8, lambda p: disc(p, 8, 8, white))
    plain(res, 'home_pagination_deselected', 8, 8, lambda p: disc(p, 8, 8, argb(0x66FFFFFF)))
    # Drop hints, tiled: free cell green, occupied cell amber, delete red.
    plain(res, 'home_hint_free', 4, 4, lambda p: rect(p, 0, 0, 4, 4, argb(0x6633CC33)))
    plain(res, 'home_hint_occupied', 4, 4, lambda p: rect(p, 0, 0, 4, 4, argb(0x66FFA000)))
    plain(res, 'home_hint_delete', 4, 4, lambda p: rect(p, 0, 0, 4, 4, argb(0x80E53935)))

    # Uninstall badge: red disc with a white bar.
    def uninstall(p):
        disc(p, 24, 24, argb(0xFFE53935))
        rect(p, 6, 10, 18, 14, white)
    plain(res, 'home_uninstall', 24, 24, uninstall)
    # Trashcan: bin and lid (the lid rotates around its left edge).
    plain(res, 'trash_bin', 36, 40, lambda p: rrect(p, 0, 0, 36, 40, 4, argb(0xFF9E9E9E)))
    plain(res, 'trash_lid', 40, 6, lambda p: rrect(p, 0, 0, 40, 6, 2, argb(0xFF616161)))
    for side in ('left', 'right', 'top', 'bottom'):
        plain(res, 'widget_resize_handle_' + side, 16, 16, lambda p: disc(p, 16, 16, blue))
    # Nine-patches read by NinePatchNode: the focus frame and the widget tile.
    ninepatch(res, 'focus_highlight_a', 24, 24,
              lambda p: [rect(p, 0, 0, 24, 24, blue), rect(p, 3, 3, 21, 21, argb(0x3033B5E5))], 6, 4)
    ninepatch(res, 'widget_placeholder', 24, 24,
              lambda p: [rrect(p, 0, 0, 24, 24, 5, argb(0xA0FFFFFF)), rrect(p, 1, 1, 23, 23, 4, argb(0x60000000))], 6, 4)


if __name__ == '__main__':
    main(sys.argv[1] if len(sys.argv) > 1 else 'src/main/res')
