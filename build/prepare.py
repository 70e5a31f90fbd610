#!/usr/bin/env python3
"""Maven's generate-sources step (pom.xml runs it): what the Android Gradle plugin would do.

1. Lays out target/src-main: links to every file of src/main/java and stubs/java but those the
   pom's exclude list names (argument 1: paths relative to src/main/java, whitespace apart).
2. Unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test}: classes.jar
   and libs/*.jar into target/classes (test ones into target/test-classes), res/ aside.
3. Prepares the libraries' res for Debian's aapt2 (folders -v30 and up dropped, android:lStar
   stripped, <macro> values inlined, <id> written as <item type="id">), compiles them and
   src/main/res, and links them against Debian's framework-res.apk with the app manifest:
   R.java for the app and every library package (into target/src-main), and
   target/resources.apk, which com/android/tools/test_config.properties hands to Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
excluded = set(sys.argv[1].split()) if len(sys.argv) > 1 else set()


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit(f"{' '.join(cmd[:3])} ...: {r.stdout}{r.stderr}")


def lay_out_sources():
    out = os.path.join(T, 'src-main')
    shutil.rmtree(out, ignore_errors=True)
    unknown = set(excluded)
    for root in ('src/main/java', 'stubs/java'):
        top = os.path.join(BASE, root)
        for d, _, files in os.walk(top):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), top)
                unknown.discard(rel)
                if rel in excluded or not f.endswith(('.java', '.kt')):
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.join(d, f), os.path.join(out, rel))
    if unknown:
        sys.exit('exclude list names missing files: ' + ' '.join(sorted(unknown)))
    return out


def unpack(aar, classes_dir, res_root):
    name = os.path.basename(aar)[:-4]
    done = os.path.join(T, 'aar', '.done-' + name)
    lib = os.path.join(res_root, name)
    if not os.path.exists(done):
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with z.open(entry) as src, zipfile.ZipFile(src) as jar:
                        for c in jar.namelist():
                            if c.endswith('/') or c.startswith('META-INF/versions/') or c in (
                                    'module-info.class', 'META-INF/MANIFEST.MF'):
                                continue
                            jar.extract(c, classes_dir)
                elif entry.startswith('res/') or entry == 'AndroidManifest.xml':
                    z.extract(entry, lib)
        open(done, 'w').close()
    manifest = os.path.join(lib, 'AndroidManifest.xml')
    package = None
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
        package = m and m.group(1)
    return lib, package


def prepare_res(res):
    """Makes a library's res readable by Debian's aapt2."""
    macros = {}
    for d in glob.glob(os.path.join(res, '*')):
        m = re.search(r'-v(\d+)(-|$)', os.path.basename(d))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value.strip()
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'\s+android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', '', text)
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)


def patch_lstar(java):
    """Puts android:lStar (stripped above) back into R.styleable.ColorStateListItem."""
    text = open(java, encoding='utf-8').read()
    m = re.search(r'(public static (?:final )?int\[\] ColorStateListItem\s*=\s*\{)([^}]*)\}', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    lstar = 0x01010647
    pos = sum(1 for v in values if v < lstar)
    values.insert(pos, lstar)
    text = text[:m.start(2)] + ', '.join(f'0x{v:08x}' for v in values) + text[m.end(2):]

    def shift(mm):
        i = int(mm.group(2))
        return f'{mm.group(1)}{i + 1 if i >= pos else i};'
    text = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);', shift, text)
    text = text.replace('int ColorStateListItem_android_alpha',
                        f'int ColorStateListItem_android_lStar={pos};\n    public static final int ColorStateListItem_android_alpha', 1)
    open(java, 'w', encoding='utf-8').write(text)


def main():
    src = lay_out_sources()
    # classes of files now excluded must not linger from an earlier build
    for d in ('com/callavia', 'com/zallerio', 'META-INF/news-android.kotlin_module'):
        path = os.path.join(T, 'classes', d)
        shutil.rmtree(path, ignore_errors=True) if os.path.isdir(path) else None
        if os.path.isfile(path):
            os.remove(path)
    packages, flats = [], []
    os.makedirs(os.path.join(T, 'flat'), exist_ok=True)
    for kind, classes in (('main', 'classes'), ('test', 'test-classes')):
        classes_dir = os.path.join(T, classes)
        os.makedirs(classes_dir, exist_ok=True)
        for aar in sorted(glob.glob(os.path.join(T, 'aar', kind, '*.aar'))):
            lib, package = unpack(aar, classes_dir, os.path.join(T, 'aar-res'))
            res = os.path.join(lib, 'res')
            if kind != 'main' or not package:
                continue
            if package not in packages:
                packages.append(package)
            if os.path.isdir(res):
                flat = os.path.join(T, 'flat', os.path.basename(lib) + '.zip')
                if not os.path.exists(flat):
                    prepare_res(res)
                    run('aapt2', 'compile', '--dir', res, '-o', flat)
                flats.append(flat)
    app_flat = os.path.join(T, 'flat', 'app.zip')
    run('aapt2', 'compile', '--dir', os.path.join(BASE, 'src/main/res'), '-o', app_flat)
    apk = os.path.join(T, 'resources.apk')
    manifest = os.path.join(BASE, 'src/main/AndroidManifest.xml')
    cmd = ['aapt2', 'link', '-I', FRAMEWORK, '--manifest', manifest, '--auto-add-overlay',
           '--java', src, '--extra-packages', ':'.join(packages), '-o', apk]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    for flat in flats + [app_flat]:
        cmd += ['-R', flat]
    run(*cmd)
    for java in glob.glob(os.path.join(src, '**', 'R.java'), recursive=True):
        patch_lstar(java)
    app_package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_custom_package={app_package}\n')


main()
