#!/usr/bin/env python3
"""Writes res/values/public.xml from the committed R.java so that aapt v1 gives every resource
the id the committed R.java already holds. Only resources that RES_DIR defines get a public entry
(aapt fails on a public entry without a resource); every R.id is declared as an id item.
usage: gen-public.py R.java RES_DIR OUT_public.xml"""
import os, re, sys

r_java, res_dir, out_path = sys.argv[1:4]
defined = set()
for d in os.listdir(res_dir):
    folder = os.path.join(res_dir, d)
    kind = d.split("-")[0]
    for name in os.listdir(folder):
        path = os.path.join(folder, name)
        if kind == "values":
            text = open(path, encoding="utf-8").read()
            for tag, n in re.findall(r'<(string|color|dimen|style|bool|integer|attr|declare-styleable|'
                                     r'string-array|integer-array|array|plurals|drawable)\s[^>]*?name="([^"]+)"', text):
                t = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(tag, tag)
                defined.add((t, n.replace(".", "_")))
            for t, n in re.findall(r'<item\s[^>]*?type="([^"]+)"[^>]*?name="([^"]+)"', text):
                defined.add((t, n))
            for n, t in re.findall(r'<item\s[^>]*?name="([^"]+)"[^>]*?type="([^"]+)"', text):
                defined.add((t, n))
        else:
            defined.add((kind, name.split(".")[0]))

out, cur = [], None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cur = m.group(1); continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);", line)
    if not (m and cur and cur != "styleable"):
        continue
    if cur == "id":  # ids made by "@+id/" in layouts come too late for aapt1's public check
        out.append(f'    <item type="id" name="{m.group(1)}"/>')
    elif (cur, m.group(1)) not in defined:
        continue
    out.append(f'    <public type="{cur}" name="{m.group(1)}" id="0x{int(m.group(2), 0) & 0xffffffff:08x}"/>')
with open(out_path, "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(out) + "\n</resources>\n")
print(f"gen-public: {len(out)} public entries")
