#!/usr/bin/env python3
"""Trial loop for the exclude list. Usage: python3 .ci/exclude-trial.py [--reset] [repo-dir]
--reset empties the pom's exclude list first (to find what now compiles). Then: compile, add every file
with an error to the list, repeat until the build compiles. Logs: <repo>/target/trial-N.log.
Afterwards run: python3 .ci/exclude-reasons.py   (rewrites the README's exclude section)"""
import re, subprocess, sys, os
args=[a for a in sys.argv[1:] if not a.startswith('--')]
os.chdir(args[0] if args else '.')
os.makedirs('target', exist_ok=True)
POM='pom.xml'
def read_ex():
    return set(re.findall(r'<exclude>(.*?)</exclude>', open(POM).read()))
def write_ex(ex):
    s=open(POM).read()
    body=''.join(f'                    <exclude>{e}</exclude>\n' for e in sorted(ex))
    s=re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1)+body+'                  </excludes>', s, count=1, flags=re.S)
    open(POM,'w').write(s)
ex=set() if '--reset' in sys.argv else read_ex()
write_ex(ex)
for f in os.listdir('target'):
    if f.startswith('trial-'): os.remove(os.path.join('target',f))
import shutil
for rnd in range(80):
    shutil.rmtree('target/classes', ignore_errors=True)
    r=subprocess.run(['mvn','-B','-o','-q','compile'],capture_output=True,text=True)
    out=r.stdout+r.stderr
    open(f'target/trial-{rnd}.log','w').write(out)
    bad=set(m.group(1) for m in re.finditer(r'main-src/(\S+?\.(?:kt|java))(?::\[| *: *\()', out))
    if r.returncode==0:
        print('compiles; excluded', len(ex)); break
    if not bad:
        print('failure without file errors; see', f'target/trial-{rnd}.log'); sys.exit(1)
    ex|=bad; write_ex(ex)
    print('round', rnd, 'new', len(bad), 'total', len(ex), flush=True)
