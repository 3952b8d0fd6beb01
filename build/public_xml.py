#!/usr/bin/env python3
"""Pins every resource under RES_DIR to its id in the given R.java by writing RES_DIR/values/public.xml.

Usage: public_xml.py R.java RES_DIR
Debian's aapt 1 honours public.xml, so the resource table it builds matches the numbers of R.java.
"""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "attr": "attr", "drawable": "drawable",
              "plurals": "plurals"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
        if m and kind:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def declared(res):
    found = set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind == "values":
                if name == "public.xml":
                    continue
                for el in ET.parse(path).getroot():
                    tag = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
                    if tag:
                        found.add((tag, el.get("name")))
                        if tag == "attr":
                            continue
                    if el.tag == "declare-styleable":
                        for attr in el.iter("attr"):
                            if ":" not in attr.get("name"):
                                found.add(("attr", attr.get("name")))
                continue
            found.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                for el in ET.parse(path).iter():
                    for value in el.attrib.values():
                        if value.startswith("@+id/"):
                            found.add(("id", value[5:]))
    return found


def main():
    ids = read_r(sys.argv[1])
    res = sys.argv[2]
    lines, missing = [], []
    for kind, name in sorted(declared(res)):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            lines.append(f'    <public type="{kind}" name="{name}" id="{ids[key]}" />')
        else:
            missing.append(f"{kind}/{name}")
    if missing:
        print("not in R.java, left unpinned: " + ", ".join(missing))
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        out.write("\n".join(lines) + "\n</resources>\n")


if __name__ == "__main__":
    main()
