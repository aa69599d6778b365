#!/usr/bin/env python3
"""From the trial logs, one reason per excluded file; writes the README section between markers."""
import re, glob, sys, os
os.chdir(sys.argv[1] if len(sys.argv)>1 else '.')
pom=open('pom.xml').read()
ex=sorted(re.findall(r'<exclude>(.*?)</exclude>', pom))
reason={}
logs=sorted(glob.glob('target/trial-*.log'), key=lambda p:int(re.search(r'-(\d+)\.log',p).group(1)))
for lg in logs:
    lines=open(lg).read().splitlines()
    for i,l in enumerate(lines):
        m=re.search(r'main-src/(\S+?\.(?:kt|java))(?::\[\d+,\d+\]| *: *\(\d+, *\d+\)) (.*)', l)
        if not m: continue
        f,msg=m.group(1),m.group(2).strip()
        if f in reason: continue
        if 'cannot find symbol' in msg:
            for j in range(i+1,min(i+4,len(lines))):
                s=re.search(r'symbol:\s+(.*)', lines[j])
                if s: msg='missing '+s.group(1).strip(); break
        elif msg.startswith('package ') and 'does not exist' in msg:
            msg='missing '+msg
        msg=re.sub(r"Unresolved reference '(.*?)'\.?", r"missing \1", msg)
        reason[f]=msg[:160]
rd0=open('README.md').read()
kept=dict(re.findall(r'^- `(\S+?)`: (left out: .*)$', rd0, re.M))
out=['<!-- EXCLUDES-BEGIN -->']
for f in ex:
    r=kept.get(f) or reason.get(f,'depends on a file that is not yet in the build')
    out.append(f'- `{f}`: {r}')
out.append('<!-- EXCLUDES-END -->')
rd=open('README.md').read()
rd=re.sub(r'<!-- EXCLUDES-BEGIN -->.*<!-- EXCLUDES-END -->', lambda m:'\n'.join(out), rd, flags=re.S)
open('README.md','w').write(rd)
print(len(ex),'listed;', sum(1 for f in ex if f in reason),'with a reason')
