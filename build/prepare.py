#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): copies the sources that compile, unpacks the AARs,
makes their resources readable by Debian's aapt v1, links all resources into one .ap_ with the R
classes, writes Robolectric's test config and builds the native stand-ins with gcc."""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

java_home = sys.argv[1]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def sources():
    """target/src-main: src/main/java less the patterns in build/excluded-sources.txt."""
    src = os.path.join(base, 'src/main/java')
    out = os.path.join(target, 'src-main')
    with open(os.path.join(base, 'build/excluded-sources.txt')) as f:
        patterns = [l.strip() for l in f if l.strip() and not l.startswith('#')]
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), src)
            if any(fnmatch.fnmatch(rel, p) for p in patterns):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(os.path.join(root, name), dest)


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    # android: attributes re-declared with a format inside a declare-styleable
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '', text)
    return text


def unpack_aars():
    aars = os.path.join(target, 'aars')
    classes = os.path.join(target, 'classes')
    res_dirs, packages = [], []
    macros = {}
    fractions = set()
    for aar in sorted(os.listdir(aars)):
        name = aar[:-4]
        out = os.path.join(target, 'aar', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aars, aar)) as z:
                z.extractall(out)
            for jar in ['classes.jar'] + ['libs/' + j for j in os.listdir(os.path.join(out, 'libs'))] \
                    if os.path.isdir(os.path.join(out, 'libs')) else ['classes.jar']:
                path = os.path.join(out, jar)
                if os.path.exists(path):
                    with zipfile.ZipFile(path) as z:
                        for member in z.namelist():
                            if not member.startswith('META-INF/') or member.endswith('.kotlin_module'):
                                z.extract(member, classes)
        manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                        text = open(os.path.join(root, f)).read()
                        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', text):
                            macros[m.group(1)] = m.group(2).strip()
                        fractions.update(re.findall(r'<dimen\s+name="([^"]+)"\s*>[^<]*%</dimen>', text))
    fixed = []
    for res in res_dirs:
        name = os.path.basename(os.path.dirname(res))
        out = os.path.join(target, 'aar-res', name)
        shutil.rmtree(out, ignore_errors=True)
        for d in sorted(os.listdir(res)):
            m = re.search(r'-v(\d+)$', d)
            dest_dir = d
            if m and int(m.group(1)) > 29:
                continue
            os.makedirs(os.path.join(out, dest_dir))
            for f in os.listdir(os.path.join(res, d)):
                src = os.path.join(res, d, f)
                dest = os.path.join(out, dest_dir, f)
                if not f.endswith('.xml'):
                    shutil.copy2(src, dest)
                    continue
                text = open(src, encoding='utf-8').read()
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                text = re.sub(r'@dimen/([A-Za-z0-9_.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), text)
                if d.startswith('values'):
                    text = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
                    text = fix_values(text)
                else:
                    text = re.sub(r'="@id/', '="@+id/', text)
                    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                open(dest, 'w', encoding='utf-8').write(text)
        fixed.append(out)
    return fixed, packages


def link(res_dirs, packages):
    gen = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    app_res = [os.path.join(base, 'src/main/res')]
    extra = sorted(set(packages + ['live.bunch.bunchsdk']) - {'com.velsavio.ludo'})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-I', FRAMEWORK, '-F', os.path.join(target, 'resources.ap_'),
           '-J', gen, '--output-text-symbols', target,
           '--extra-packages', ':'.join(extra)]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for r in app_res + res_dirs:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)
    # android:lStar was dropped above, but library code (ColorStateList inflation in androidx.core,
    # used by MaterialButton) reads ColorStateListItem_android_lStar: it reads the app's lStar instead
    for root, _, files in os.walk(gen):
        if 'R.java' in files:
            path = os.path.join(root, 'R.java')
            text = open(path).read()
            text = re.sub(r'(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)',
                          r'\1 public static final int ColorStateListItem_android_lStar = \2;', text)
            open(path, 'w').write(text)
    config = os.path.join(target, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.velsavio.ludo\n')


def natives():
    """The engine and Agora stand-ins: lib<NATIVE_LIBRARY_NAME>.so and libagora-core.so."""
    out = os.path.join(target, 'native')
    os.makedirs(out, exist_ok=True)
    config = open(os.path.join(base, 'src/main/java/com/velsavio/ludo/BuildConfig.java')).read()
    engine = re.search(r'NATIVE_LIBRARY_NAME = "([^"]+)"', config).group(1)
    include = os.path.join(java_home, 'include')
    for source, lib in (('engine.c', engine), ('agora-core.c', 'agora-core')):
        subprocess.run(['gcc', '-shared', '-fPIC', '-O1', '-I', include, '-I', os.path.join(include, 'linux'),
                        '-o', os.path.join(out, 'lib%s.so' % lib), os.path.join(base, 'stubs/native', source)], check=True)


sources()
link(*unpack_aars())
natives()
