#!/usr/bin/env python3
"""Resolves the Android library closure of tools/deps.txt the way Gradle does (highest version wins,
Kotlin-multiplatform roots replaced by their -android/-jvm artifact) and writes it as a flat list of
dependencies, each with its type and a wildcard exclusion, between the markers of android-libs/pom.xml.
Run it only when a version in tools/deps.txt changes: python3 tools/resolve-deps.py
Maven itself fetches the POM and .module files."""
import json, os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.environ.get("MAVEN_REPO", os.path.expanduser("~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"


def path(g, a, v, ext):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch(coords, ext):
    """Asks Maven for the .pom or .module files of coords that the local repository lacks."""
    missing, chunks = sorted({c for c in coords if not os.path.exists(path(*c, ext))}), []
    for c in missing:  # Maven keeps one version of a module in a project: one version a batch
        free = [ch for ch in chunks if len(ch) < 60 and all(x[:2] != c[:2] for x in ch)]
        free[0].append(c) if free else chunks.append([c])
    for chunk in chunks:
        if not fetch_batch(chunk, ext) and len(chunk) > 1:
            for c in chunk:
                if not any(fetch_batch([c], ext) for _ in range(3)):
                    print(f"not served: {':'.join(c)}:{ext}", file=sys.stderr)


def fetch_batch(coords, ext):
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
           "<groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging>"
           f"<dependencies>{deps}</dependencies></project>")
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(pom)
        r = subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:resolve", "-U",
                            f"-Dmaven.repo.local={REPO}"], capture_output=True, text=True)
        return r.returncode == 0


def version_key(v):
    parts = []
    for p in re.split(r"[.\-]", v):
        m = re.match(r"(\d+)(.*)", p)
        if m:
            parts.append((2, int(m.group(1)), m.group(2)))
        else:
            rank = {"alpha": 0, "beta": 1, "rc": 1.5}.get(re.sub(r"\d+", "", p).lower(), 1.5)
            parts.append((rank, int(re.sub(r"\D", "", p) or 0), p))
    return parts + [(1.8, 0, "")]


def pom_info(g, a, v):
    """(packaging, [(g, a, v, optional)], has_module) from a POM, with its own properties substituted."""
    root = ET.parse(path(g, a, v, "pom")).getroot()
    props = {"project.version": v, "version": v, "project.groupId": g}
    for p in root.findall(f"{NS}properties/*"):
        props[p.tag.replace(NS, "")] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), (s or "").strip())
    deps = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        scope = sub(d.findtext(f"{NS}scope")) or "compile"
        if scope not in ("compile", "runtime") or sub(d.findtext(f"{NS}optional")) == "true":
            continue
        dv = sub(d.findtext(f"{NS}version")).strip("[]()").split(",")[0]
        if not dv or "$" in dv:
            print(f"warning: no version for {d.findtext(NS + 'artifactId')} in {a}", file=sys.stderr)
            continue
        deps.append((sub(d.findtext(f"{NS}groupId")), sub(d.findtext(f"{NS}artifactId")), dv))
    text = open(path(g, a, v, "pom")).read()
    return sub(root.findtext(f"{NS}packaging")) or "jar", deps, "published-with-gradle-metadata" in text


def android_target(g, a, v):
    """The artifacts a Kotlin-multiplatform root points Android builds at ([] for none), and whether the root
    is dropped for them: an alias (JetBrains Compose: an Android or JVM variant with no files, whose dependencies
    are the androidx ones) or a root whose target Central does not serve (skiko-android)."""
    fetch([(g, a, v)], "module")
    if not os.path.exists(path(g, a, v, "module")):
        return [], False
    variants = json.load(open(path(g, a, v, "module"))).get("variants", [])
    for platform in ("androidJvm", "jvm"):
        for var in variants:
            at, attrs = var.get("available-at"), var.get("attributes", {})
            if attrs.get("org.jetbrains.kotlin.platform.type") != platform:
                continue
            if at:
                target = at["group"], at["module"], at["version"]
                fetch([target], "pom")
                return ([target], False) if os.path.exists(path(*target, "pom")) else ([], True)
            if (not var.get("files") and attrs.get("org.gradle.usage") == "java-runtime"
                    and "com.android.build.api.attributes.BuildTypeAttr" not in attrs):
                return [(d["group"], d["module"], d["version"]["requires"])
                        for d in var.get("dependencies", []) if "requires" in d.get("version", {})], True
    return [], False


def via_root(g, a, v):
    """A -jvm platform artifact named in a POM stands for its Kotlin-multiplatform root, when there is one."""
    if a.endswith("-jvm"):
        fetch([(g, a[:-4], v)], "pom")
        if os.path.exists(path(g, a[:-4], v, "pom")) and pom_info(g, a[:-4], v)[2]:
            return g, a[:-4], v
    return g, a, v


def main():
    seeds, scope = [], {}
    for line in open(os.path.join(ROOT, "tools", "deps.txt")):
        line = line.strip()
        if line and not line.startswith("#"):
            test = line.startswith("test:")
            g, a, v = line.removeprefix("test:").split(":")
            seeds.append((g, a, v))
            scope[(g, a)] = "test" if test else "compile"
    best, todo, redirect, graph = {}, list(seeds), {}, {}
    while todo:
        fetch(todo, "pom")
        nxt = []
        for g, a, v in todo:
            key = (g, a)
            if key in best and version_key(best[key]) >= version_key(v):
                continue
            best[key] = v
            packaging, deps, has_module = pom_info(g, a, v)
            deps = [via_root(*d) for d in deps]
            graph[key] = [d[:2] for d in deps]
            if has_module:
                targets, alias = android_target(g, a, v)
                targets = [t for t in targets if t[:2] != key]
                if targets or alias:
                    redirect[key] = True
                    graph[key] = ([] if alias else graph[key]) + [t[:2] for t in targets]
                    nxt += targets
                    if alias:
                        continue
            nxt += deps
        todo = nxt
    compile_set, stack = set(), [k for k, s in scope.items() if s == "compile"]
    while stack:
        k = stack.pop()
        if k not in compile_set:
            compile_set.add(k)
            stack += graph.get(k, [])
    entries = []
    for (g, a), v in sorted(best.items()):
        if (g, a) in redirect or (a.endswith("-jvm") and (g, a[:-4] + "-android") in best):
            continue
        packaging, _, _ = pom_info(g, a, v)
        if packaging == "pom":
            continue
        typ = "aar" if packaging == "aar" else "jar"
        s = "" if (g, a) in compile_set else "<scope>test</scope>"
        s += "<optional>true</optional>" if typ == "aar" else ""
        entries.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                       f"<type>{typ}</type>{s}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                       f"</exclusion></exclusions></dependency>")
    pom_path = os.path.join(ROOT, "android-libs", "pom.xml")
    pom = open(pom_path).read()
    start, end = "<!-- closure:start -->", "<!-- closure:end -->"
    pom = pom[:pom.index(start) + len(start)] + "\n" + "\n".join(entries) + "\n    " + pom[pom.index(end):]
    open(pom_path, "w").write(pom)
    print(f"{len(entries)} artifacts")


main()
