// Runs inside Maven (gmavenplus-plugin:execute, phase generate-sources), after Maven has
// resolved the project's dependencies. It:
//  0. applies build/not-yet-compiling.txt: src/main/java is replaced in the compile source
//     roots by its .kt/.java files one by one, minus the listed ones. kotlinc gets them through
//     project.compileSourceRoots (real paths in its messages); javac gets the .java ones as
//     symlinks in target/java-sources (see the pom);
//  1. unpacks every <type>aar</type> dependency to target/aars/ and makes Maven put its
//     classes.jar (and libs/*.jar) on the compile/test class paths (swaps the artifact's file
//     and artifact handler in place; later mojos see the same objects);
//  2. writes target/robolectric/AndroidManifest.xml (src/main/AndroidManifest.xml plus the
//     <activity> entries of test-scope AARs, e.g. ui-test-manifest's ComponentActivity, and of
//     src/test/AndroidManifest.xml) and compiles it, src/main/res and the AARs' res with
//     Debian's aapt (v1) against framework-res.apk into target/robolectric/resources.ap_;
//     aapt also writes the libraries' R classes (--extra-packages) to
//     target/generated-sources/aapt;
//  3. checks the hand-written com.ixlatix.sincap.R against aapt's table: a different id fails
//     the build; an id with no resource behind it is listed in target/robolectric/r-missing.txt
//     and fails the build only with -Dandroid.r.requireAll=true.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.FileSystems
import java.util.zip.ZipFile

def say = { println "[android-resources] $it" }
File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
String frameworkApk = project.properties['android.framework.apk'] ?: '/usr/share/android-framework-res/framework-res.apk'
String aapt = project.properties['aapt.executable'] ?: 'aapt'
String appPackage = project.properties['android.package']
target.mkdirs()

// ------------------------------------------------ 0. sources that do not compile yet
// build/not-yet-compiling.txt: one path or glob per line, relative to the project directory
// (e.g. src/main/java/com/ixlatix/sincap/MainActivity.kt, src/main/java/com/ixlatix/sincap/ui/**);
// '#' starts a comment. Globs use java.nio syntax (* within a directory, ** across).
File srcMain = new File(base, 'src/main/java')
File listFile = new File(base, 'build/not-yet-compiling.txt')
def patterns = listFile.exists() ? listFile.readLines().collect { it.replaceFirst(/#.*/, '').trim() }.findAll { it } : []
def matchers = patterns.collect { p -> [p, FileSystems.default.getPathMatcher('glob:' + p)] }
def used = [] as Set
def included = [], left = []
srcMain.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
    def rel = base.toPath().relativize(f.toPath())
    def hit = matchers.find { it[1].matches(rel) }
    if (hit) { used << hit[0]; left << f } else included << f
}
included.sort(); left.sort()
def roots = project.compileSourceRoots
roots.removeAll { new File(it).canonicalPath == srcMain.canonicalPath }
included.each { project.addCompileSourceRoot(it.path) }
// stand-ins for libraries no registry here serves (see README)
project.addCompileSourceRoot(new File(base, 'stubs/firebase-perf').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/backend/src').path) // replacement for the backend, for tests (see README)
File javaLinks = new File(target, 'java-sources') // javac's view of src/main/java (see the pom)
javaLinks.deleteDir(); javaLinks.mkdirs()
included.findAll { it.name.endsWith('.java') }.each { f ->
    def link = javaLinks.toPath().resolve(srcMain.toPath().relativize(f.toPath()))
    java.nio.file.Files.createDirectories(link.parent)
    java.nio.file.Files.createSymbolicLink(link, f.toPath().toAbsolutePath())
}
new File(target, 'not-compiled-sources.txt').text = left.collect { base.toPath().relativize(it.toPath()).toString() }.join('\n') + '\n'
def unused = patterns - used
say "sources: ${included.size()} compiled, ${left.size()} left out by build/not-yet-compiling.txt" +
    (unused ? " (lines matching nothing: ${unused})" : '')

// ---------------------------------------------------------------- 1. AARs
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'
handler.extension = 'aar'

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry $e.name")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}

def aars = []
def extraArtifacts = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File aarFile = a.file
    File dir = new File(aarRoot, "${a.groupId}__${a.artifactId}")
    File stamp = new File(dir, '.from')
    String id = "${aarFile.absolutePath}:${aarFile.length()}"
    if (!stamp.exists() || stamp.text != id) {
        dir.deleteDir(); dir.mkdirs()
        unzip(aarFile, dir)
        stamp.text = id
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { // an AAR without code: give Maven an empty jar
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) libs.listFiles().findAll { it.name.endsWith('.jar') }.each { jar ->
        // e.g. emoji2's libs/repackaged.jar: an extra class path entry of the same scope
        def extra = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId + '__' + jar.name - '.jar',
                a.version, a.scope, 'jar', null, handler)
        extra.file = jar
        extraArtifacts << extra
    }
    String manifest = new File(dir, 'AndroidManifest.xml').text
    String pkg = (manifest =~ /package\s*=\s*"([^"]+)"/)[0][1]
    a.file = classes
    a.artifactHandler = handler
    File res = new File(dir, 'res')
    aars << [artifact: a, dir: dir, pkg: pkg, manifest: manifest,
             res: (res.isDirectory() && res.list().length > 0) ? res : null,
             test: a.scope == 'test']
}
if (extraArtifacts) {
    // later mojos re-filter project.artifacts from the resolved set, so add there
    project.resolvedArtifacts = new LinkedHashSet(project.resolvedArtifacts + extraArtifacts)
}
say "${aars.size()} AARs put on the class path (${aars.count { it.res }} with res/)"

// ------------------------------------------------- 2. aapt resource table
File outDir = new File(target, 'robolectric'); outDir.mkdirs()
// ---- 2a. merged manifest: app manifest + <activity> entries of test-scope AARs and of
// src/test/AndroidManifest.xml (Robolectric takes the package info from the binary manifest
// inside the resource apk, so aapt must compile the merged one; the text copy is
// android_merged_manifest). Main AARs' manifests are NOT merged (no providers, services, ...).
File srcManifest = new File(base, 'src/main/AndroidManifest.xml')
String merged = srcManifest.text
def activityXml = { String manifestText ->
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
    def doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(manifestText.getBytes('UTF-8')))
    def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
    tf.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, 'yes')
    def nodes = doc.getElementsByTagName('activity')
    (0..<nodes.length).collect { i ->
        def sw = new StringWriter()
        tf.transform(new javax.xml.transform.dom.DOMSource(nodes.item(i)), new javax.xml.transform.stream.StreamResult(sw))
        sw.toString()
    }
}
def testActivities = aars.findAll { it.test }.collectMany { aar -> activityXml(aar.manifest) }
File testManifest = new File(base, 'src/test/AndroidManifest.xml')
if (testManifest.exists()) testActivities += activityXml(testManifest.text)
if (testActivities) {
    if (!merged.contains('</application>')) // <application ... /> has no place to insert into
        merged = merged.replaceFirst(/(?s)(<application\b[^>]*?)\s*\/>/, '$1></application>')
    int at = merged.lastIndexOf('</application>')
    merged = merged.substring(0, at) + testActivities.join('\n') + '\n    ' + merged.substring(at)
}
new File(outDir, 'AndroidManifest.xml').text = merged
say "Robolectric manifest: ${testActivities.size()} activities added from test AARs and src/test/AndroidManifest.xml"

File genDir = new File(target, 'generated-sources/aapt')
genDir.deleteDir(); genDir.mkdirs()
File apk = new File(outDir, 'resources.ap_')

// Android attributes that Debian's framework-res.apk (API 29) does not know make aapt fail;
// strip them from the copy of the manifest that aapt compiles.
Set<String> knownAttrs = [] as Set
File attrCache = new File(outDir, 'framework-attrs.txt')
if (!attrCache.exists()) {
    def p = [aapt, 'dump', 'resources', frameworkApk].execute()
    def sb = new StringBuilder(); p.consumeProcessOutput(sb, new StringBuilder()); p.waitFor()
    attrCache.text = (sb.toString() =~ /android:attr\/(\w+)/).collect { it[1] }.unique().join('\n')
}
knownAttrs.addAll(attrCache.readLines())
def stripUnknown = { String xml ->
    xml = xml.replaceAll(/\s+android:(\w+)\s*=\s*"[^"]*"/) { all, name -> knownAttrs.contains(name) ? all : '' }
    // <declare-styleable> members and style items naming unknown framework attrs
    xml = xml.replaceAll(/<attr\s+name="android:(\w+)"[^>]*?\/>/) { all, name -> knownAttrs.contains(name) ? all : '' }
    xml = xml.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { all, name -> knownAttrs.contains(name) ? all : '' }
    xml
}
File aaptManifest = new File(outDir, 'aapt/AndroidManifest.xml'); aaptManifest.parentFile.mkdirs()
aaptManifest.text = stripUnknown(merged)

// AAR res that uses attributes this framework lacks (e.g. android:lStar in androidx.core's
// color state lists) is copied and sanitised the same way.
def resDirs = []
aars.findAll { it.res }.each { aar ->
    File fixed = new File(outDir, "aar-res/${aar.artifact.groupId}__${aar.artifact.artifactId}")
    fixed.deleteDir()
    aar.res.eachFileRecurse { f ->
        if (f.isDirectory()) return
        File out = new File(fixed, aar.res.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
        String xml = stripUnknown(f.getText('UTF-8'))
        // aapt2-only shorthand that aapt1 rejects ("Found tag id where item is expected")
        xml = xml.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        out.text = xml
    }
    resDirs << fixed
}

def extraPackages = aars.collect { it.pkg }.unique() - [appPackage]
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '35',
           '-M', aaptManifest.path, '-I', frameworkApk,
           '-S', new File(base, 'src/main/res').path] +
          resDirs.collectMany { ['-S', it.path] } +
          ['--extra-packages', extraPackages.join(':'), '-J', genDir.path, '-F', apk.path]
File assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
new File(outDir, 'aapt-command.txt').text = cmd.collect { it.startsWith('-') ? ' \\\n  ' + it : ' ' + it }.join('').trim() + '\n'
say "aapt: ${cmd.size()} args (see target/robolectric/aapt-command.txt)"
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    println out; println err
    throw new IllegalStateException("aapt failed with exit code ${proc.exitValue()}")
}
if (err.toString().trim()) new File(outDir, 'aapt-warnings.txt').text = err.toString()

// Styleable indices of framework attrs that aapt could not keep (android:lStar in androidx.core's
// ColorStateListItem, used by Compose's vector parser) are re-added, pointing at the same-named
// library attr (ColorStateListItem_lStar).
def wanted = [] as Set
aars.each { aar ->
    File rtxt = new File(aar.dir, 'R.txt')
    if (rtxt.exists()) rtxt.eachLine { l ->
        // (an AAR's R.txt also names styleables of libraries that are not in this build)
        def m = l =~ /^int styleable (\w+)_android_(\w+) \d+$/
        if (m.find() && !knownAttrs.contains(m.group(2))) wanted << "${m.group(1)}_android_${m.group(2)}"
    }
}
int patched = 0
def patchedNames = [] as Set
genDir.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    String text = f.text
    def adds = wanted.findAll { !(text =~ /static final int ${it}\s*=/).find() }.collect { name ->
        String alias = name.replaceFirst(/_android_/, '_')
        def m = text =~ /static final int ${alias}\s*=\s*(\d+);/
        if (!m.find()) return null // the styleable itself is not in this build
        patchedNames << name
        "        public static final int ${name}=${m.group(1)}; // patched: framework attr unknown to aapt"
    }.findAll { it }
    if (adds) {
        f.text = text.replaceFirst(/public static final class styleable \{/, java.util.regex.Matcher.quoteReplacement('public static final class styleable {\n' + adds.join('\n')))
        patched++
    }
}
if (patched) say "re-added styleable indices ${patchedNames} in $patched R classes"

// ------------------------------- 3. the hand-written R must match aapt's
def parseR = { String text ->
    def ids = [:]; String cls = null
    text.eachLine { line ->
        def c = line =~ /static final class (\w+)/
        if (c.find()) { cls = c.group(1); return }
        def f = line =~ /static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;/
        if (f.find() && cls) ids["${cls}.${f.group(1)}"] = Long.decode(f.group(2)).intValue()
    }
    ids
}
File appRGen = new File(genDir, appPackage.replace('.', '/') + '/R.java')
File appRKept = new File(outDir, 'aapt-app-R.java.txt')
appRKept.text = appRGen.text
appRGen.delete() // the project ships its own com.ixlatix.sincap.R
def generated = parseR(appRKept.text)
File handR = new File(srcMain, appPackage.replace('.', '/') + '/R.java')
def handWritten = handR.exists() ? parseR(handR.text) : [:]
def hex = { Integer.toHexString(it) }
def bad = handWritten.findAll { k, v -> generated[k] != null && generated[k] != v }
        .collect { k, v -> "${k}: R.java has 0x${hex(v)}, aapt has 0x${hex(generated[k])}" }
def missing = handWritten.findAll { k, v -> generated[k] == null }.collect { k, v -> "${k} 0x${hex(v)}" }
new File(outDir, 'r-missing.txt').text = missing.join('\n') + '\n'
if (bad) throw new IllegalStateException("hand-written R.java does not match the resource table " +
        "(pin the ids in src/main/res/values/public.xml):\n  " + bad.join('\n  '))
if (missing && Boolean.parseBoolean(project.properties['android.r.requireAll'] ?: System.getProperty('android.r.requireAll') ?: 'false'))
    throw new IllegalStateException("${missing.size()} ids of R.java have no resource in src/main/res:\n  " + missing.join('\n  '))
say "hand-written R.java: ${handWritten.size() - missing.size()} ids match aapt's table" +
    (missing ? ", ${missing.size()} have no resource yet (target/robolectric/r-missing.txt)" : '')
project.addCompileSourceRoot(genDir.path)
