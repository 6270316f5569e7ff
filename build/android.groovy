// Android build step for plain Maven: unpacks each AAR dependency (classes onto the class path,
// res/ for aapt), then makes R with Debian's aapt and the config Robolectric reads.
def target = new File(project.build.directory)
ant.project.buildListeners.each { it.messageOutputLevel = 1 }
def resDirs = []
def packages = ['com.valnerix']
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}")
    if (!dir.exists()) ant.unzip(src: a.file, dest: dir)
    def out = a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
    jars.findAll { it.name.endsWith('.jar') && it.exists() }.each { jar ->
        ant.unzip(src: jar, dest: out) { patternset { exclude(name: 'META-INF/**') } }
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'app.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['framework.res'],
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', rDir.path, '-F', apk.path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=dorretix.ru.uk_garmonia_app\n"
