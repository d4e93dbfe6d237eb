/*
 * Parses version strings into numeric major, minor and patch parts, pre-release identifiers and
 * build metadata, with leniency that depends on a SemverType. The constructor splits the text and
 * stores the parts. STRICT requires all three numbers, while the other types may leave minor and
 * patch null, and NPM also accepts a leading "v" and the wildcards "x" or "*". Ordering is built
 * on isGreaterThan; the less-than, or-equal and compareTo methods combine it with
 * equalsIgnoringBuild. Equality and hashing use only the normalized version text.
 */
package com.ixtafen.config.semver4j;

@SuppressWarnings({"ConstantConditions"})
public class Semver implements Comparable<Semver> {
    // Minor and patch are null when a non-STRICT type let them be absent or wildcarded; major is
    // never null after construction.
    private final Integer major;
    private final Integer minor;
    private final Integer patch;
    private final String[] preRelease;
    private final String build;
    // The trimmed text with any NPM "v" prefix removed; equals and hashCode use only this field.
    private final String version;
    private final SemverType type;
    private final String input;

    public Semver(String version) {
        this(version, SemverType.STRICT);
    }

    // For example, "1.2.3-beta.1+exp" is split at the first hyphen into "1.2.3" and "beta.1+exp",
    // giving 1, 2 and 3, pre-release ["beta", "1"] and build "exp". In "1.2.3+b-7" the plus comes
    // first, so there is no pre-release and the build is "b-7".
    public Semver(String version, SemverType type) {
        input = version;
        this.type = type;
        version = version.trim();
        // The prefix is stripped only for NPM, so any other type fails on "v1.0.0" when parsing
        // the major number.
        if (type == SemverType.NPM && (version.startsWith("v") || version.startsWith("V"))) {
            version = version.substring(1).trim();
        }
        // This is assigned before hasPreRelease runs, because that method reads the field and not
        // its argument.
        this.version = version;
        String[] rawVersion = hasPreRelease(version) ? version.split("-", 2) : new String[]{version};
        String build = null;
        Integer minor = null;
        Integer patch = null;

        try {
            String[] versionSegments;
            if (rawVersion.length == 1) {
                // A trailing plus would leave an empty build, which split would silently drop, so
                // it is refused explicitly.
                if (rawVersion[0].endsWith("+")) {
                    throw new SemverException("The build cannot be empty.");
                }

                String[] buildSegments = rawVersion[0].split("\\+");
                versionSegments = buildSegments[0].split("\\.");
                build = buildSegments.length == 2 ? buildSegments[1] : null;

            } else {
                versionSegments = rawVersion[0].split ("\\.");
            }


            // Check the version segments, first one (aka the major version) cannot be null
            try {
                // An empty or non-numeric first segment fails here for every type; for example,
                // NPM "x.1.0" is rejected.
                major = Integer.valueOf(versionSegments[0]);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new SemverException("Invalid version (no major version): " + this.version);
            }
            try {
                minor = Integer.valueOf(versionSegments[1]);
            } catch (NumberFormatException e) {
                // Non-numeric minor text is allowed only for NPM wildcards, and the minor then
                // stays null; for example, NPM "1.x" gives minor null.
                if (type != SemverType.NPM || !("x".equalsIgnoreCase(versionSegments[1]) || "*".equals(versionSegments[1]))) {
                    throw new SemverException("Invalid version (no minor version): " + this.version);
                }
            } catch (IndexOutOfBoundsException e) {
                // A missing segment is fatal only for STRICT. LOOSE, NPM and the other types keep
                // a null minor, so "1" gives just major 1.
                if (type == SemverType.STRICT) {
                    throw new SemverException("Invalid version (no minor version): " + this.version);
                }
            }
            try {
                patch = Integer.valueOf(versionSegments[2]);
            } catch (NumberFormatException e) {
                if (type != SemverType.NPM || !("x".equalsIgnoreCase(versionSegments[2]) || "*".equals(versionSegments[2]))) {
                    throw new SemverException("Invalid version (no patch version): " + this.version);
                }
            } catch (IndexOutOfBoundsException e) {
                if (type == SemverType.STRICT) {
                    throw new SemverException("Invalid version (no patch version): " + this.version);
                }
            }
        } catch (NumberFormatException e) {
            throw new SemverException("The version is invalid: " + this.version);
        } catch (IndexOutOfBoundsException e) {
            throw new SemverException("The version is invalid: " + this.version);
        }

        // Minor and patch are assigned once, after parsing, because final fields cannot be set
        // inside the try blocks.
        this.minor = minor;
        this.patch = patch;

        // The pre-release list defaults to empty, so comparisons can check its length instead of
        // testing for null.
        String[] pre = new String[0];
        try {
            // With no pre-release part, rawVersion has one element; this access throws, and the
            // catch below skips the whole block.
            if (rawVersion[1].endsWith("+")) {
                throw new SemverException("The build cannot be empty.");
            }

            // Only a plus after the hyphen reaches here, so its tail is the build and the text
            // before it holds the pre-release identifiers.
            String[] buildSegments = rawVersion[1].split("\\+");
            if (buildSegments.length == 2) {
                pre = buildSegments[0].split("\\.");
                build = buildSegments[1];
            } else {
                pre = rawVersion[1].split("\\.");
            }
        } catch (IndexOutOfBoundsException e) {
            // Do nothing, there isn't a pre-release
        }
        this.preRelease = pre;
        this.build = build;

        // A second STRICT check on the stored parts, after parsing has finished.
        validate(type);
    }

    // Returns true only if a hyphen exists and no plus comes before it, since a hyphen inside
    // build metadata does not start a pre-release.
    private boolean hasPreRelease(String version) {
        int idxPlus = this.version.indexOf("+");
        int idxHyphen = this.version.indexOf("-");

        if (idxHyphen == -1) return false;

        //We're in the build, so have no pre-release
        if (idxPlus != -1 && idxPlus < idxHyphen) return false;

        return true;
    }

    private void validate(SemverType type) {
        if (minor == null && type == SemverType.STRICT) {
            throw new SemverException("Invalid version (no minor version): " + this.version);
        }
        if (patch == null && type == SemverType.STRICT) {
            throw new SemverException("Invalid version (no patch version): " + this.version);
        }
    }

    // For NPM, a matching major is enough when the other version leaves minor or patch unset, so
    // "1.2.3" is equivalent to "1.x". Otherwise the exact version strings must match.
    public boolean isEquivalent (Semver semver) {
        if (this.type == SemverType.NPM) {
            if (!getMajor().equals(semver.getMajor())) return false;
            if (semver.getMinor() == null) return true;
            if (semver.getPatch() == null) return true;
        }
        return this.equals(semver);
    }

    public String[] getPreRelease() {
        return preRelease;
    }

    public boolean isEquivalentTo (String version) {
        return this.isEquivalent(new Semver(version, this.type));
    }

    public boolean equalsIgnoringBuild(Semver that) {
        // Rebuilding keeps each version's own type, so a version with a build but no minor or
        // patch is parsed by the same rules it was created with.
        Semver buildlessVersion = this.getBuild() == null ? this : new Semver(this.getVersion().replace("+" + this.getBuild(), ""), this.getType());
        Semver buildlessThat = that.getBuild() == null ? that : new Semver(that.getVersion().replace("+" + that.getBuild(), ""), that.getType());
        return buildlessVersion.isEquivalent(buildlessThat);
    }

    // Compares major, then minor, then patch, then pre-release. When this minor or patch is null,
    // that step is skipped and comparison falls to the next part.
    public boolean isGreaterThan(Semver that) {
        //Major version is greater
        if (this.getMajor() > that.getMajor()) return true;
        //Major version is less-than
        if (this.getMajor() < that.getMajor()) return false;

        //Return early if NPM and the other minor is missing
        if (this.type == SemverType.NPM && that.getMinor() == null) return false;

        //Check minor versions
        int thisMinor = that.getMinor() == null ? 0 : that.getMinor();  //A missing minor counts as zero
        // That minor was taken as zero above, so LOOSE "1.2.0" is greater than "1" and "1.0.0" is
        // not.
        if (this.getMinor() != null && this.getMinor() > thisMinor) return true;
        if (this.getMinor() != null && this.getMinor() < thisMinor) return false;

        //Use the same trick, but for patch now
        if (this.type == SemverType.NPM && that.getPatch() == null) return false;
        int thisPatch = that.getPatch() == null ? 0 : that.getPatch();
        if (this.getPatch() != null && this.getPatch() > thisPatch) return true;
        if (this.getPatch() != null && this.getPatch() < thisPatch) return false;

        String[] thisPreRelease = this.getPreRelease();
        String[] thatPreRelease = that.getPreRelease();

        // versions equal except pre-release -> relase is always later than pre-release version (regardless of SemverType)
        if(thisPreRelease.length == 0 && thatPreRelease.length > 0) {
            // With equal numbers, a release beats any pre-release of the same version; for
            // example, "1.0.0" is greater than "1.0.0-rc".
            return true;
        } else if (thatPreRelease.length == 0 && thisPreRelease.length > 0) {
            return false;
        }

        //Prepare for comparison
        for(int i = 0; i < thisPreRelease.length && i < thatPreRelease.length; i++) {
            int comparison;
            try {
                // Identifiers that are both numeric compare by value; if either is not numeric,
                // they compare as text ignoring case. So "alpha.2" is less than "alpha.10", but
                // "alpha2" is greater than "alpha10".
                comparison = Integer.valueOf(thisPreRelease[i]) - Integer.valueOf(thatPreRelease[i]);
            } catch (NumberFormatException e) {
                comparison = thisPreRelease[i].compareToIgnoreCase(thatPreRelease[i]);
            }
            // If every shared identifier ties, the version with more identifiers is greater after
            // the loop; for example, "1.0.0-a.1" is greater than "1.0.0-a".
            if (comparison < 0) return false;
            if (comparison > 0) return true;
        }

        //If we get here, it means components match up to the minimum of either versions prerelease
        //So -> More prerelease tags == Higher Semver
        return thisPreRelease.length > thatPreRelease.length;
    }

    @Override
    public int compareTo(Semver that) {

        // Equal ordering still allows different build metadata, so compareTo can return 0 for
        // versions that equals() treats as different.
        if (this.isGreaterThan(that)) return 1;
        if (this.isLessThan(that)) return -1;

        //If we get here, this should be equal to that semanticly
        return 0;
    }

    public enum SemverType {
        STRICT, LOOSE, NPM, COCOAPODS, IVY
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Semver)) return false;
        Semver semver = (Semver) o;
        // Comparing the normalized text makes "1.0.0+a" and "1.0.0+b" unequal, and makes NPM
        // "v1.0.0" equal to "1.0.0".
        return this.version.equals(semver.version);
    }

    public enum VersionDiff {
        NONE, MAJOR, MINOR, PATCH, SUFFIX, BUILD
    }

    // The string is parsed with this version's type, and invalid text throws SemverException.
    public boolean isGreaterThan(String version) {
        return this.isGreaterThan(new Semver(version, this.getType()));
    }

    public SemverType getType() {
        return this.type;
    }

    public Integer getMajor() {
        return major;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    public String getBuild() {
        return this.build;
    }

    public boolean isLessThan(String version) {
        return this.isLessThan(new Semver(version, this.type));
    }

    // Less-than is derived as neither greater nor equivalent once builds are removed, so there is
    // no separate comparison path.
    public boolean isLessThan(Semver that) {
        return !(this.isGreaterThan(that) || this.equalsIgnoringBuild(that));
    }

    // Only the greater-than test is negated, so versions that compare as neither greater nor less
    // also count here.
    public boolean isLessThanOrEqual(Semver that) {
        return !(this.isGreaterThan(that));
    }
    public boolean isLessThanOrEqual(String version) {
        return this.isLessThanOrEqual(new Semver(version, this.type));
    }

    public Integer getMinor() {
        return minor;
    }

    // Equivalence ignores build metadata, so "1.0.0+a" is greater than or equal to "1.0.0+b" in
    // both directions.
    public boolean isGreaterThanOrEqual(Semver that) {
        return this.isGreaterThan(that) || this.equalsIgnoringBuild(that);
    }

    public boolean isGreaterThanOrEqual(String version) {
        return this.isGreaterThanOrEqual(new Semver(version, this.type));
    }

    @Override
    public String toString() {
        return getVersion();
    }

    public Integer getPatch() {
        return patch;
    }
}
