#!/usr/bin/env bash
# Called by Maven (generate-sources): copies the sources the build compiles into one folder.
# While the first commit's files come into the build one by one, only the paths listed in
# tools/staged-sources.txt (files or folders, relative to the project) are compiled;
# with "all" = true (mvn -Dstage.all=true) every source under src/main/java and stubs/java is.
set -euo pipefail
BASE=$1; OUT=$2; ALL=$3
rm -rf "$OUT" && mkdir -p "$OUT"
cd "$BASE"
copy() { # $1 a path under src/main/java or stubs/java
  local p=$1 root rel
  for root in src/main/java stubs/java; do
    case $p in "$root"/*|"$root") rel=${p#"$root"}; rel=${rel#/}
      if [ -d "$p" ]; then mkdir -p "$OUT/$rel" && cp -r "$p"/. "$OUT/$rel"/
      elif [ -f "$p" ]; then mkdir -p "$OUT/$(dirname "$rel")" && cp "$p" "$OUT/$rel"; fi ;;
    esac
  done
}
if [ "$ALL" = true ]; then
  copy src/main/java; copy stubs/java
else
  while read -r p; do case $p in ''|'#'*) ;; *) copy "$p" ;; esac; done < tools/staged-sources.txt
fi
