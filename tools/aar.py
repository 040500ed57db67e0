#!/usr/bin/env python3
"""Build step for the AARs that Maven copied into BUILD/aar/{main,all} (see pom.xml):
unpacks each classes.jar (and libs/*.jar) into BUILD/classes (test-only AARs into BUILD/test-classes),
rewrites the libraries' resources so Debian's aapt 1 takes them, runs aapt over the app's and their
resources (R classes into BUILD/generated-sources/r, resources into BUILD/aar/app.apk) and writes
com/android/tools/test_config.properties for Robolectric.
Usage: aar.py BUILD APP_MANIFEST APP_RES APP_PACKAGE FRAMEWORK_APK"""
import os, re, shutil, subprocess, sys, zipfile

build, manifest, app_res, app_pkg, framework = sys.argv[1:6]
aars, work = os.path.join(build, 'aar'), os.path.join(build, 'aar', 'work')
gen, apk = os.path.join(build, 'generated-sources', 'r'), os.path.join(build, 'aar', 'app.apk')
main_aars = sorted(os.listdir(os.path.join(aars, 'main')))
test_aars = sorted(set(os.listdir(os.path.join(aars, 'all'))) - set(main_aars))


def tree_state(path):
    if os.path.isfile(path):
        return [(path, os.path.getmtime(path))]
    return sorted((os.path.join(d, f), os.path.getmtime(os.path.join(d, f)))
                  for d, _, fs in os.walk(path) for f in fs)


# skip everything when neither the AARs, the app's resources/manifest nor this script changed
state = repr((main_aars, test_aars, tree_state(manifest), tree_state(app_res), tree_state(__file__), build))
stamp = os.path.join(aars, 'stamp')


def drop_copies():  # Maven copies the AARs anew each build, so a dependency dropped or changed leaves no stale copy
    for d in ('main', 'all'):
        shutil.rmtree(os.path.join(aars, d))


if os.path.exists(stamp) and open(stamp).read() == state and os.path.exists(apk):
    drop_copies()
    sys.exit(0)

# 1. classes
for names, dest in ((main_aars, 'classes'), (test_aars, 'test-classes')):
    out = os.path.join(build, dest)
    for name in names:
        with zipfile.ZipFile(os.path.join(aars, 'all', name)) as z:
            for jar in [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
                z.extract(jar, work + '/jar')
                with zipfile.ZipFile(os.path.join(work, 'jar', jar)) as j:
                    j.extractall(out, [n for n in j.namelist()
                                       if not re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', n)])

# 2. the libraries' resources and manifest packages
shutil.rmtree(os.path.join(work, 'res'), ignore_errors=True)
packages, res_dirs = [], []
for name in main_aars:
    with zipfile.ZipFile(os.path.join(aars, 'main', name)) as z:
        pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        if pkg not in packages and pkg != app_pkg:
            packages.append(pkg)
        files = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if files:
            z.extractall(os.path.join(work, 'res', name), files)
            res_dirs.append(os.path.join(work, 'res', name, 'res'))


def api_level(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


texts = {}
for res in res_dirs:
    for folder in os.listdir(res):
        if api_level(folder) >= 30:  # framework-res.apk is API 29
            shutil.rmtree(os.path.join(res, folder))
            continue
        for f in os.listdir(os.path.join(res, folder)):
            if f.endswith('.xml'):
                p = os.path.join(res, folder, f)
                texts[p] = open(p, encoding='utf-8').read()

macros, fractions = {}, set()
for p, t in texts.items():
    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
        macros[m.group(1)] = m.group(2).strip()
    fractions.update(re.findall(r'<dimen name="([^"]+)">[^<]*%</dimen>', t))


def expand(m):
    v = macros[m.group(1)]
    return re.sub(r'@macro/([\w.]+)', expand, v)


for p, t in texts.items():
    t = re.sub(r'<id(\s+name=)', r'<item type="id"\1', t).replace('</id>', '</item>')
    t = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', t, flags=re.S)
    t = re.sub(r'@macro/([\w.]+)', expand, t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="fraction">\2</item>', t)
    for n in fractions:
        t = t.replace('@dimen/' + n + '<', '@fraction/' + n + '<').replace('@dimen/' + n + '"', '@fraction/' + n + '"')
    t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
    t = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', t)
    t = re.sub(r'\s*<attr name="android:lStar"[^>]*/>', '', t)
    t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
    t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
    if os.path.basename(os.path.dirname(p)).startswith('layout'):
        t = t.replace('"@id/', '"@+id/')
    if t != texts[p]:
        open(p, 'w', encoding='utf-8').write(t)

# 3. aapt: app resources first, then one -S per library
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', manifest]
for res in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
    cmd += ['-S', res]
cmd += ['-I', framework, '--extra-packages', ':'.join(packages + ['com.applovin.sdk', 'com.applovin.mediation']),
        '-J', gen, '-F', apk]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit('aapt failed: ' + ' '.join(cmd))

# 4. androidx.core reads R.styleable.ColorStateListItem_android_lStar, which aapt 1 cannot declare
for d, _, fs in os.walk(gen):
    for f in fs:
        p = os.path.join(d, f)
        t = open(p).read()
        m = re.search(r'\n(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\w+);', t)
        if m and 'ColorStateListItem_android_lStar' not in t:
            t = t[:m.end()] + '\n%spublic static final int ColorStateListItem_android_lStar = %s;' % (m.group(1), m.group(2)) + t[m.end():]
            open(p, 'w').write(t)

# 5. where Robolectric finds the resources
cfg = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
            % (os.path.abspath(apk), os.path.abspath(manifest), app_pkg))
open(stamp, 'w').write(state)
drop_copies()
