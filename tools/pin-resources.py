#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource
defined under src/main/res the id it has in src/main/java/com/evvovia/gcsg/R.java.
Run it after adding or removing a resource."""
import os, re, glob

top = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(top, 'src/main/res')
rjava = open(os.path.join(top, 'src/main/java/com/evvovia/gcsg/R.java')).read()

ids = {}
for block in re.finditer(r'class (\w+) \{(.*?)\n    \}', rjava, re.S):
    if block.group(1) == 'styleable':
        continue
    for name, value in re.findall(r'int (\w+) = (\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(value)

with open(os.path.join(res, 'values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(k for k in ids if k[0] == 'id'):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')

defined = set(k for k in ids if k[0] == 'id')
for path in glob.glob(os.path.join(res, '*/*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    if folder != 'values':
        defined.add((folder, name))
        continue
    if os.path.basename(path) == 'public.xml':
        continue
    text = open(path, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string|color|style|dimen|attr|string-array|array)\s+name="([\w.]+)"', text):
        defined.add(({'string-array': 'array'}.get(tag, tag), name.replace('.', '_')))

with open(os.path.join(res, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: the ids of com/evvovia/gcsg/R.java. -->\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in ids:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    f.write('</resources>\n')
