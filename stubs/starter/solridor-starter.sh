#!/usr/bin/env bash
# Stand-in for the native starter (SolridorStarter.exe on Windows), a separate program that is not
# in this repository. <folder> is both the updater's install folder and the music manager's base
# folder. It runs the updater on it, then the music manager on it, and starts over while either
# exits with 123 (the music manager's "Restart now", the updater's new Updater or jre folder).
# Both programs come from this reactor's build (mvn -B -q install -DskipTests); the options after
# <folder> go to the music manager's java command.
# Usage: solridor-starter.sh <folder> [java options...]
set -u
root=$(cd "$(dirname "$0")/../.." && pwd)
folder=$1
shift
mkdir -p "$folder/Packages" "$folder/Updater" "$folder/jre"
while true; do
	java -cp "$root/002_updater/target/updater-1.0-SNAPSHOT.jar:$(cat "$root/002_updater/target/classpath.txt")" \
		org.solridor.updater.Main "$folder"
	[ $? -eq 123 ] && continue
	java "$@" -cp "$root/001_solridor/target/classes:$(cat "$root/001_solridor/target/classpath.txt")" \
		org.solridor.MainNewUI "$folder"
	code=$?
	[ $code -eq 123 ] || exit $code
done
