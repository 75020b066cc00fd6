/*
 * Pages through a list of drawable resource ids, showing each in a fragment that inflates an image
 * view and sets the id from its arguments. setImageIds replaces the list and notifies the pager.
 * Until it is called, getCount reports zero pages.
 */
package app.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import dk.elvotec.cphairport.R;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private List<Integer> imageIds;

    public static class ImageFragment extends Fragment {
        public static ImageFragment newInstance(int imageId) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // The id goes into the argument bundle, which the fragment manager keeps with the
            // fragment, so it survives re-creation.
            args.putInt("arg_image", imageId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);

            Bundle extras = getArguments();
            // Arguments are absent only when the fragment was not built through newInstance, and
            // the image then stays empty.
            if (extras != null) {
                int imageId = extras.getInt("arg_image");
                imageView.setImageResource(imageId);
            }
            return imageView;
        }
    }

    public ImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return imageIds != null ? ImageFragment.newInstance(imageIds.get(position)) : null;
    }

    @Override
    public int getCount() {
        return imageIds != null ? imageIds.size() : 0;
    }

    public void setImageIds(List<Integer> activityImages) {
        // The caller's list is stored as is, so changing it later without calling this again
        // leaves the page count stale.
        this.imageIds = activityImages;
        notifyDataSetChanged();
    }
}
