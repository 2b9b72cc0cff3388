/*
 * Immutable pair of library name and version, both required non-null. It compares equal to any
 * LibraryVersion with the same two values and derives its hash from both fields.
 */
package library.version;

import javax.annotation.Nonnull;

public final class LibraryVersionValue extends LibraryVersion {
	public final String libraryName;
	public final String version;

	public LibraryVersionValue(String libraryName, String version) {
		// Rejecting nulls here is what lets the getters be marked Nonnull and lets equals and
		// hashCode call methods on both fields without checks.
		if (libraryName == null) throw new NullPointerException("Null libraryName");
		this.libraryName = libraryName;
		if (version == null) throw new NullPointerException("Null version");
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o == this) {
			result = true;
		} else if (!(o instanceof LibraryVersion)) {
			result = false;
		} else {
			LibraryVersion it = (LibraryVersion) o;
			if (libraryName.equals(it.getLibraryName()) && version.equals(it.getVersion())) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Mixes both field hashes with the constant; int multiplication simply wraps on overflow.
		return ((libraryName.hashCode() ^ 1000003) * 1000003) ^ version.hashCode();
	}

	@Override
	@Nonnull
	public String getLibraryName() {
		return this.libraryName;
	}

	@Override
	@Nonnull
	public String getVersion() {
		return this.version;
	}

	@Override
	public String toString() {
		return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + '}';
	}
}
