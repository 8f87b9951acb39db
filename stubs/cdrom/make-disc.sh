#!/usr/bin/env bash
# Stand-in for an audio CD in a drive, which this machine does not have. Builds, with Debian's
# ffmpeg, a disc image in <folder>: disc.bin (raw s16le, 44.1 kHz, stereo) and disc.cue, three
# tracks: two music tracks (5 s and 4 s, the ones to import) and a silent third track of 10 s.
# The third track stands for a real disc's readable lead-out: Debian's ffmpeg `-f libcdio` never
# ends when it reads up to the end of an image (kill such runs with `timeout -s KILL`).
# Also writes <folder>/cdrom-info, the drive list that LinuxFFMpegCDRomManager reads in place of
# /proc/sys/dev/cdrom/info when started with -Dsolridor.cdrom.info=<folder>/cdrom-info.
# Usage: make-disc.sh <folder>
set -euo pipefail
mkdir -p "$1"
folder=$(cd "$1" && pwd)
ffmpeg -hide_banner -loglevel error -y \
	-f lavfi -i "sine=frequency=440:duration=5" -f lavfi -i "sine=frequency=660:duration=4" \
	-f lavfi -i "anullsrc=r=44100:cl=stereo" \
	-filter_complex "[0]aformat=sample_rates=44100:channel_layouts=stereo[a];[1]aformat=sample_rates=44100:channel_layouts=stereo[b];[2]atrim=duration=10[c];[a][b][c]concat=n=3:v=0:a=1" \
	-f s16le -ar 44100 -ac 2 "$folder/disc.bin"
cat > "$folder/disc.cue" <<CUE
FILE "disc.bin" BINARY
  TRACK 01 AUDIO
    INDEX 01 00:00:00
  TRACK 02 AUDIO
    INDEX 01 00:05:00
  TRACK 03 AUDIO
    INDEX 01 00:09:00
CUE
# the program puts /dev/ in front of the drive name
echo "drive name: ..$folder/disc.cue" > "$folder/cdrom-info"
