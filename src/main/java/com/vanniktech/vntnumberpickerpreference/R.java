package com.vanniktech.vntnumberpickerpreference;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int vnt_maxValue = 0x7f0401cf;
		public static final int vnt_minValue = 0x7f0401d0;
		public static final int vnt_setWrapSelectorWheel = 0x7f0401d1;
	}

	public static final class string {
		private string() {
		}

		public static final int define_vntnumberpickerpreference = 0x7f0e005b;
		public static final int library_vntnumberpickerpreference_author = 0x7f0e007d;
		public static final int library_vntnumberpickerpreference_isOpenSource = 0x7f0e007e;
		public static final int library_vntnumberpickerpreference_libraryDescription = 0x7f0e007f;
		public static final int library_vntnumberpickerpreference_libraryName = 0x7f0e0080;
		public static final int library_vntnumberpickerpreference_libraryVersion = 0x7f0e0081;
		public static final int library_vntnumberpickerpreference_libraryWebsite = 0x7f0e0082;
		public static final int library_vntnumberpickerpreference_licenseId = 0x7f0e0083;
		public static final int library_vntnumberpickerpreference_owner = 0x7f0e0084;
		public static final int library_vntnumberpickerpreference_repositoryLink = 0x7f0e0085;
		public static final int library_vntnumberpickerpreference_year = 0x7f0e0086;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] VNTNumberPickerPreference = { 0x7f0401cf, 0x7f0401d0, 0x7f0401d1 };
		public static final int VNTNumberPickerPreference_vnt_maxValue = 0;
		public static final int VNTNumberPickerPreference_vnt_minValue = 1;
		public static final int VNTNumberPickerPreference_vnt_setWrapSelectorWheel = 2;
	}
}
