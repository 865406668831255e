#!/usr/bin/env python3
"""Gives anim the type id that R.java gives it (part of android-build.sh).

The app's R.java has anim as the first type (R.anim.fade_in = 0x7f01001c) and attr as the fourth, but
aapt v1 always makes attr the first type. public.xml therefore puts anim at 0x7f04, and this swaps the
type ids 0x01 and 0x04 in the linked resources (resources.arsc and each compiled XML file of the .ap_)
and in the R.java files that aapt wrote, so that each resource carries the id written in R.java.

Usage: android-res-ids.py RESOURCES_AP_ GEN_DIR
"""
import os
import re
import struct
import sys
import zipfile

SWAP = {0x01: 0x04, 0x04: 0x01}
REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # Res_value: reference, attribute, dynamic forms


def swapped(res_id):
    type_id = (res_id >> 16) & 0xff
    if res_id >> 24 != 0x7f or type_id not in SWAP:
        return res_id
    return (res_id & 0xff00ffff) | (SWAP[type_id] << 16)


def patch_id(buf, offset):
    struct.pack_into('<I', buf, offset, swapped(struct.unpack_from('<I', buf, offset)[0]))


def patch_value(buf, offset):
    if buf[offset + 3] in REFERENCE_TYPES:
        patch_id(buf, offset + 4)


def chunks(buf, start, end):
    while start < end:
        chunk_type, header_size, size = struct.unpack_from('<HHI', buf, start)
        yield start, chunk_type, header_size, size
        start += size


def patch_type_chunk(buf, chunk, header_size):
    buf[chunk + 8] = SWAP.get(buf[chunk + 8], buf[chunk + 8])
    entry_count, entries_start = struct.unpack_from('<II', buf, chunk + 12)
    for index in range(entry_count):
        offset = struct.unpack_from('<I', buf, chunk + header_size + 4 * index)[0]
        if offset == 0xffffffff:
            continue
        entry = chunk + entries_start + offset
        entry_size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:  # a bag: parent, count, then (name, Res_value) pairs
            patch_id(buf, entry + 8)
            for item in range(struct.unpack_from('<I', buf, entry + 12)[0]):
                patch_id(buf, entry + entry_size + 12 * item)
                patch_value(buf, entry + entry_size + 12 * item + 4)
        else:
            patch_value(buf, entry + entry_size)


def patch_table(buf):
    for package, chunk_type, header_size, size in chunks(buf, 12, len(buf)):
        if chunk_type != 0x0200:
            continue
        type_strings = package + struct.unpack_from('<I', buf, package + 268)[0]
        offsets = type_strings + struct.unpack_from('<H', buf, type_strings + 2)[0]
        first, fourth = struct.unpack_from('<I', buf, offsets)[0], struct.unpack_from('<I', buf, offsets + 12)[0]
        struct.pack_into('<I', buf, offsets, fourth)
        struct.pack_into('<I', buf, offsets + 12, first)
        for chunk, kind, chunk_header_size, _ in chunks(buf, package + header_size, package + size):
            if kind == 0x0202:
                buf[chunk + 8] = SWAP.get(buf[chunk + 8], buf[chunk + 8])
            elif kind == 0x0201:
                patch_type_chunk(buf, chunk, chunk_header_size)


def patch_xml(buf):
    for chunk, chunk_type, header_size, size in chunks(buf, 8, len(buf)):
        if chunk_type == 0x0180:  # resource map: the ids of the attribute names
            for offset in range(chunk + 8, chunk + size, 4):
                patch_id(buf, offset)
        elif chunk_type == 0x0102:  # start element: each attribute's typed value
            ext = chunk + header_size
            start, attribute_size, count = struct.unpack_from('<HHH', buf, ext + 8)
            for index in range(count):
                patch_value(buf, ext + start + attribute_size * index + 12)
        elif chunk_type == 0x0104:  # CDATA
            patch_value(buf, chunk + header_size + 4)


def main(apk, gen):
    with zipfile.ZipFile(apk) as source:
        entries = [(info, bytearray(source.read(info.filename))) for info in source.infolist()]
    with zipfile.ZipFile(apk, 'w') as target:
        for info, data in entries:
            if info.filename == 'resources.arsc':
                patch_table(data)
            elif data[:4] == b'\x03\x00\x08\x00':
                patch_xml(data)
            target.writestr(info, bytes(data))
    for folder, _, files in os.walk(gen):
        for name in files:
            path = os.path.join(folder, name)
            with open(path) as source:
                text = source.read()
            text = re.sub(r'0x7f0([14])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (5 - int(m.group(1)), m.group(2)), text)
            with open(path, 'w') as target:
                target.write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
