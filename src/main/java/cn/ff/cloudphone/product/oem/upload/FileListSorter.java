package cn.ff.cloudphone.product.oem.upload;

import java.util.Comparator;

/**
 * Raw Comparator. Passing anything but FileElement throws ClassCastException.
 */
public class FileListSorter implements Comparator
{
	
	@Override
	public int compare(Object first, Object second) {
		
		FileElement firstElem = (FileElement) first;
		FileElement secondElem = (FileElement) second;
		return compareElements(firstElem, secondElem);
	}

	public int compareElements(FileElement firstElem, FileElement secondElem) {
		
		// Directories come before files; two directories are ordered by name ignoring case. Otherwise
		// files order by lowercased extension first, then by name.
		if ( firstElem.isDirectory() != secondElem.isDirectory() ) {
			return firstElem.isDirectory() ? -1 : 1;
		}
		if ( firstElem.isDirectory() && secondElem.isDirectory() ) {
			
			// If both are folders
            return firstElem.getName().compareToIgnoreCase(secondElem.getName());
		} else {
			
			// Both are files
			
			String firstExt = extensionOf(firstElem.getName());
			String secondExt = extensionOf(secondElem.getName());
			
			int extCompare = firstExt.compareTo(secondExt);
			
			if ( extCompare == 0 ) {
				// If the types are the same, sort by name
				return firstElem.getName().compareToIgnoreCase(secondElem.getName());
			} else return extCompare;
		}
	}
	
	private static String extensionOf(String fileName) {
		
		// A name with no dot returns itself lowercased, since -1 + 1 = 0 (README gives readme).
		// a.tar.gz gives gz.
		return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
	}
}
