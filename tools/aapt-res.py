#!/usr/bin/env python3
"""Compile the app's and all AARs' resources with Debian's aapt (v1) for Robolectric.

Called by exec-maven-plugin in generate-sources: argv[1] the local repository, argv[2] the test class path.
 * every class-path jar that has an .aar beside it in the local repository is an AAR: its res/ and
   AndroidManifest.xml go to target/aar-res/<n>/ (attributes of the android package that the Android 10
   framework-res.apk does not define, such as android:lStar, are dropped: aapt v1 would stop on them);
 * aapt package: app res first (wins), then each AAR's res as an overlay, --extra-packages with every AAR
   package whose R.txt is not empty -> target/resources.ap_ and R.java for those packages
   (target/generated-sources/aapt); the app's own generated R.java is only compared with the committed one;
 * target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
AAPT = os.environ.get('AAPT', 'aapt')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
GEN = os.path.join(T, 'generated-sources', 'aapt')

def framework_attrs():
    out = subprocess.run([AAPT, 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', out))

def sanitize(path, known):
    with open(path, encoding='utf-8') as f:
        s = f.read()
    o = s
    unknown = lambda n: n not in known
    # <attr name="android:lStar"/> in declare-styleable, <item name="android:lStar">..</item> in styles
    s = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), s)
    s = re.sub(r'<attr\s+name="android:(\w+)"\s*>.*?</attr>', lambda m: '' if unknown(m.group(1)) else m.group(0), s, flags=re.S)
    s = re.sub(r'<item\s+name="android:(\w+)"\s*>.*?</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), s, flags=re.S)
    # aapt v1 knows <item type="id" name=".."/> but not the short <id name=".."/>
    s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    # android:lStar="0.5" as an XML attribute (color state lists, drawables, layouts)
    s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), s)
    if s != o:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(s)
        return True
    return False

def manifest_package(xml):
    m = re.search(r'<manifest[^>]*\spackage="([^"]+)"', xml, re.S)
    return m.group(1) if m else None

def main():
    local_repo = os.path.abspath(sys.argv[1])
    cp = [p for p in sys.argv[2].split(os.pathsep) if p.endswith('.jar')]
    known = framework_attrs()
    out_res = os.path.join(T, 'aar-res')
    shutil.rmtree(out_res, ignore_errors=True)
    res_dirs, packages, seen = [], [], set()
    sanitized = 0
    for jar in cp:
        aar = jar[:-4] + '.aar'
        if not os.path.exists(aar) and os.path.abspath(jar).startswith(local_repo + os.sep):
            aar = os.path.join(ROOT, '.aar', 'repo', os.path.relpath(jar, local_repo))[:-4] + '.aar'
        if not os.path.exists(aar):
            continue
        name = os.path.basename(jar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            pkg = manifest_package(z.read('AndroidManifest.xml').decode('utf-8')) if 'AndroidManifest.xml' in names else None
            rtxt = z.read('R.txt').decode('utf-8').strip() if 'R.txt' in names else ''
            res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res:
                d = os.path.join(out_res, name)
                for n in res:
                    z.extract(n, d)
                    if n.endswith('.xml'):
                        sanitized += sanitize(os.path.join(d, n), known)
                res_dirs.append(os.path.join(d, 'res'))
        if pkg and rtxt and pkg not in seen:
            seen.add(pkg)
            packages.append(pkg)
    with open(MANIFEST, encoding='utf-8') as f:
        app_pkg = manifest_package(f.read())
    packages = [p for p in packages if p != app_pkg]
    scratch = os.path.join(T, 'aapt-r')
    shutil.rmtree(scratch, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(scratch)
    os.makedirs(GEN)
    ap = os.path.join(T, 'resources.ap_')
    # aapt reads a copy without what the Android 10 framework lacks (dataExtractionRules, the
    # foregroundServiceType flag microphone); Robolectric reads the manifest itself
    aapt_manifest = os.path.join(T, 'aapt-manifest', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
    shutil.copy(MANIFEST, aapt_manifest)
    sanitize(aapt_manifest, known - {'foregroundServiceType'})
    cmd = [AAPT, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', aapt_manifest, '-I', FRAMEWORK, '-S', APP_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', scratch, '-F', ap]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    # app R: check the committed R.java against what aapt assigned, then drop the generated one
    app_dir = os.path.join(scratch, *app_pkg.split('.'))
    gen_ids = parse_r(os.path.join(app_dir, 'R.java'))
    committed = parse_r(os.path.join(ROOT, 'src', 'main', 'java', *app_pkg.split('.'), 'R.java'))
    # aapt v1 keeps attr as type 0x01 and cannot pin the committed attr id (type 0x04); no code reads it
    committed = {k: v for k, v in committed.items() if k[0] != 'attr'}
    bad = ['%s.%s committed 0x%08x, aapt 0x%s' % (k[0], k[1], v, ('%08x' % gen_ids[k]) if k in gen_ids else 'missing')
           for k, v in committed.items() if gen_ids.get(k) != v]
    if bad:
        sys.exit('committed R.java disagrees with aapt:\n  ' + '\n  '.join(bad))
    shutil.rmtree(app_dir)
    for dirpath, _, files in os.walk(scratch):
        for fn in files:
            rel = os.path.relpath(os.path.join(dirpath, fn), scratch)
            os.makedirs(os.path.dirname(os.path.join(GEN, rel)), exist_ok=True)
            shutil.copy(os.path.join(dirpath, fn), os.path.join(GEN, rel))
    cfg_dir = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (MANIFEST, ap, app_pkg))
    print('aapt-res: %d AAR res dirs (%d files sanitized), %d library R classes, %d committed ids verified -> %s'
          % (len(res_dirs), sanitized, len(packages), len(committed), os.path.relpath(ap, ROOT)))

def parse_r(path):
    ids, cls = {}, None
    with open(path, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'class (\w+)\s*\{', line)
            if m:
                cls = m.group(1)
            m = re.search(r'public static (?:final )?int (\w+)\s*=\s*0x([0-9a-fA-F]+);', line)
            if m and cls:
                ids[(cls, m.group(1))] = int(m.group(2), 16)
    return ids

if __name__ == '__main__':
    main()
