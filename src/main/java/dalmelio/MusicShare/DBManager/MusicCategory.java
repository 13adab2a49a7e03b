package dalmelio.MusicShare.DBManager;

public class MusicCategory {
	
	/** Category ID */
	public int mCategoryId = 0;
	/** Category name */
	public String mCategoryTitle = null;
	/** Category added time */
	public long mAddedTime = 0;
	
	public MusicCategory() {
		/* Do nothing */
	}
	
	public MusicCategory(int id, String title, long time) {
		mCategoryId = id;
		mCategoryTitle = title;
		mAddedTime = time;
	}
}
