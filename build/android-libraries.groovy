// Runs inside Maven (gmavenplus, phase initialize); Maven itself does not understand the Android libraries.
// 1. Resolves build/libraries.txt the way Gradle would: POM dependencies of compile and runtime scope,
//    Kotlin Multiplatform roots redirected to their Android/JVM variant (Gradle module metadata),
//    the highest version of each module wins.
// 2. Unpacks classes.jar and libs/*.jar of each AAR; puts every jar on the class path.
// 3. Runs Debian's aapt over the app's res and the AARs' res: R.java for the app and each library
//    package, and the resource package that Robolectric reads (com/android/tools/test_config.properties).
// 4. Points the compilers at the sources not listed in build/excluded-sources.txt.
import groovy.json.JsonSlurper
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

import java.nio.file.Files
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories

def resolveFile = { String g, String a, String ext, String v ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) {
        null
    }
}
def plainVersion = { String v -> v.replaceAll(/^[\[(]([^,\])]*).*$/, '$1') }

// ---- 1. the graph ----
def roots = []
new File(base, 'build/libraries.txt').eachLine { line ->
    line = line.replaceAll(/#.*/, '').trim()
    if (line) roots << line.split(':')
}
def selected = [:]          // "g:a" -> version
def edges = [:]             // "g:a:v" -> list of [g, a, v]
def fileOf = [:]            // "g:a:v" -> File or null (no artifact of its own)
def pending = new ArrayDeque()
def offer = { String g, String a, String v ->
    def key = "$g:$a"
    def cur = selected[key]
    if (cur == null || new ComparableVersion(v) > new ComparableVersion(cur)) {
        selected[key] = v
        pending << [g, a, v]
    }
}
roots.each { offer(it[0], it[1], it[2]) }
while (pending) {
    def (g, a, v) = pending.poll()
    if (selected["$g:$a"] != v || edges.containsKey("$g:$a:$v")) continue
    def deps = []
    def pom = resolveFile(g, a, 'pom', v)
    if (pom == null) throw new IllegalStateException("no POM for $g:$a:$v")
    def variant = null
    if (pom.text.contains('published-with-gradle-metadata')) {
        def module = resolveFile(g, a, 'module', v)
        if (module != null) {
            def variants = new JsonSlurper().parse(module).variants ?: []
            def platform = { p -> variants.find { it.attributes?.'org.jetbrains.kotlin.platform.type' == p && it.'available-at' } }
            variant = (platform('androidJvm') ?: platform('jvm'))?.'available-at'
        }
    }
    if (variant != null) {
        deps << [variant.group, variant.module, variant.version]
        fileOf["$g:$a:$v"] = null
    } else {
        def descriptor = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
        descriptor.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.each {
            def art = it.artifact
            if (art.extension != 'pom') deps << [art.groupId, art.artifactId, plainVersion(art.version)]
        }
        def packaging = new XmlSlurper().parse(pom).packaging.text() ?: 'jar'
        fileOf["$g:$a:$v"] = packaging == 'pom' ? null :
                (packaging == 'aar' ? (resolveFile(g, a, 'aar', v) ?: resolveFile(g, a, 'jar', v))
                        : (resolveFile(g, a, 'jar', v) ?: resolveFile(g, a, 'aar', v)))
    }
    edges["$g:$a:$v"] = deps
    deps.each { offer(it[0], it[1], it[2]) }
}
// keep only what is reachable through the winning versions
def chosen = new LinkedHashSet()
def walk = new ArrayDeque(roots.collect { "${it[0]}:${it[1]}" })
while (walk) {
    def ga = walk.poll()
    if (!chosen.add(ga)) continue
    edges["$ga:${selected[ga]}"].each { walk << "${it[0]}:${it[1]}" }
}

// ---- 2. jars ----
def libs = new File(target, 'android-libs'); libs.mkdirs()
def aarDir = new File(target, 'aar')
def jars = []
def aars = []   // [name, package, res dir]
chosen.each { String ga ->
    def v = selected[ga]
    def file = fileOf["$ga:$v"]
    if (file == null) return
    def name = "${ga.replace(':', '_')}-$v"
    if (!file.name.endsWith('.aar')) { jars << file; return }
    def out = new File(aarDir, name)
    if (!out.exists()) {
        def zip = new ZipFile(file)
        zip.entries().each { e ->
            if (e.directory) return
            def dest = new File(out, e.name)
            dest.parentFile.mkdirs()
            dest.withOutputStream { os -> os << zip.getInputStream(e) }
        }
        zip.close()
    }
    def classes = new File(out, 'classes.jar')
    if (classes.exists()) { def j = new File(libs, "${name}.jar"); if (!j.exists()) Files.copy(classes.toPath(), j.toPath()); jars << j }
    def libJars = new File(out, 'libs')
    if (libJars.exists()) libJars.eachFileMatch(~/.*\.jar/) { jars << it }
    def manifest = new File(out, 'AndroidManifest.xml')
    def res = new File(out, 'res')
    if (manifest.exists() && res.exists() && res.list().length > 0) {
        aars << [name, new XmlSlurper().parse(manifest).@package.text(), res]
    }
}

// ---- 3. resources ----
// aapt from Debian knows API 29: leave out folders for API 30 and later, drop android:lStar,
// and write <id name="x"/> in the form it reads.
def resCopies = new File(target, 'aar-res')
def resDirs = aars.collect { name, pkg, File res ->
    def copy = new File(resCopies, name)
    if (!copy.exists()) {
        res.eachDir { dir ->
            def api = (dir.name =~ /-v(\d+)/)
            if (api.find() && api.group(1).toInteger() >= 30) return
            def destDir = new File(copy, dir.name); destDir.mkdirs()
            dir.eachFile { f ->
                def dest = new File(destDir, f.name)
                if (f.name.endsWith('.xml')) {
                    dest.text = f.getText('UTF-8')
                            .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/\s*<item name="android:lStar"[^<]*<\/item>/, '')
                            .replaceAll(/\s*android:lStar="[^"]*"/, '')
                            .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                } else {
                    Files.copy(f.toPath(), dest.toPath())
                }
            }
        }
    }
    copy
}
def rDir = new File(target, 'generated-sources/r'); rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rDir.path, '-F', apk.path,
           '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
def packages = aars.collect { it[1] }.unique() - 'com.welsaza.tv'
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer(); proc.consumeProcessErrorStream(err); proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.path}
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welsaza.tv
"""

// ---- 4. class path and sources ----
jars.each { File jar ->
    def d = new Dependency(groupId: 'android-libs', artifactId: jar.name.replaceAll(/\.jar$/, '').replaceAll(/[^A-Za-z0-9_.-]/, '_'),
            version: '0', scope: 'system', systemPath: jar.absolutePath)
    project.model.addDependency(d)
}
project.dependencyArtifacts = null
def excluded = new File(base, 'build/excluded-sources.txt').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }.toSet()
def srcRoot = new File(base, 'src/main/java')
def linked = new File(target, 'included-sources')
linked.deleteDir()
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = srcRoot.toPath().relativize(f.toPath()).toString()
    if (rel in excluded || !(rel.endsWith('.kt') || rel.endsWith('.java'))) return
    def link = new File(linked, rel)
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath())
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(linked.path)
project.addCompileSourceRoot(rDir.path)
new File(base, 'stubs').eachDir { File d -> if (new File(d, 'src').isDirectory()) project.addCompileSourceRoot(new File(d, 'src').path) }
log.info("android-libraries: ${jars.size()} jars, ${aars.size()} resource packages, ${excluded.size()} sources left out")
