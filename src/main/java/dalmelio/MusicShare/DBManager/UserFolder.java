package dalmelio.MusicShare.DBManager;

/**
 * User selected folder
 * 
 * @brief Folder information container
 */
public class UserFolder {
	
	/** Directory path */
	public String mFolderPath = null;
	/** Checked flag */
	public boolean mIsSelected = false;
	
	/**
	 * Public constructor
	 * 
	 * @param folderPath directory path
	 * @param isSelected checked flag
	 */
	public UserFolder(String folderPath, boolean isSelected) {
		
		this.mFolderPath = folderPath;
		this.mIsSelected = isSelected;
	}
}
