# Keeps build/excluded-sources.txt as short as the code allows. Run from the repo root:
#   python3 build/retry-excluded.py --retry
# --retry first takes back every file listed as "uses a file that is left out" or "needs a class or
# member that is missing", then compiles and appends the files that still fail, round after round.
import re, subprocess, sys, collections, os
ROOT=os.getcwd()
EX=os.path.join(ROOT,'build/excluded-sources.txt')
inc=re.escape(ROOT+'/target/included-sources/')
pat_kt=re.compile(r'ERROR.*? file://'+inc+r'(\S+?\.kt):\d+:\d+ (.*)')
pat_java=re.compile(r'ERROR.*? '+inc+r'(\S+?\.java):\[\d+,\d+\] (.*)')
def why(path, msgs, rnd):
    m=' '.join(msgs)
    if re.search(r'\.\d+\.kt$', path): return 'piece of a class: its members are to move into the main file'
    if 'Redeclaration' in m or 'Conflicting overloads' in m: return 'stands twice: declares what another file declares'
    if 'omposer' in open(os.path.join(ROOT,'src/main/java',path)).read() and ('composer' in m or '@Composable invocations' in m): return 'decompiled fragment: passes Composer by hand'
    if rnd>1: return 'uses a file that is left out'
    return 'needs a class or member that is missing'
if '--retry' in sys.argv:
    keep=[l for l in open(EX) if not ('# uses a file that is left out' in l or '# needs a class or member that is missing' in l)]
    open(EX,'w').writelines(keep)
rnd=0
while True:
    rnd+=1
    subprocess.run('rm -rf target/classes target/kotlin-ic',shell=True,cwd=ROOT)  # no class from an earlier round may stand in
    r=subprocess.run('mvn -q compile',shell=True,capture_output=True,text=True,cwd=ROOT)
    out=r.stdout+r.stderr
    open(f'/tmp/round-{os.path.basename(ROOT)}-{rnd}.log','w').write(out)
    errs=collections.defaultdict(list)
    for line in out.splitlines():
        line=re.sub(r'\x1b\[[0-9;]*m','',line)
        for p in (pat_kt,pat_java):
            mm=p.search(line)
            if mm: errs[mm.group(1)].append(mm.group(2))
    print('round',rnd,'rc',r.returncode,'files with errors',len(errs),sorted(errs)[:20],flush=True)
    if r.returncode==0: break
    if not errs:
        print(out[-3000:]); sys.exit(1)
    with open(EX,'a') as f:
        for p in sorted(errs):
            f.write(f'{p}  # {why(p,errs[p],rnd)}\n')
