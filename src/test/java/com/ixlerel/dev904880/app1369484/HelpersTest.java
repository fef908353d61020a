/*
 * Robolectric tests for small app helpers, run one per method against a fresh resumed activity.
 * The cases cover an item array, the pool that recycles it, a self-removing slide-in panel, a
 * column grid, a constraint ratio setter, a wrapping checkbox preference, a view finder for data
 * bindings, and a Glide target that keeps its request in a holder. Each test builds its own
 * objects, and only the activity comes from the field.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.ixlerel.dev904880.app1369484.databinding.ActivityLayoutBinding;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own created,
     * started and resumed activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void itemArrayKeepsItsValuesAndHashesAsItCompares() {
        final StoredItem item = new StoredItem();
        final ItemArray first = new ItemArray(4);
        final ItemArray second = new ItemArray(4);
        // Index 4 is written on an array built with 4, and the test expects no exception.
        first.set(2, item);
        first.set(4, item);
        assertSame(item, first.get(2));
        // Slots that were never set read back as null.
        assertNull(first.get(1));
        assertNull(first.get(3));
        // At this point the second array is still empty, so it must compare unequal to the first.
        assertNotEquals(first, second);
        second.set(2, item);
        // The second array only has index 2 set, yet it must equal the first. So the write at
        // index 4 cannot count toward equality.
        assertEquals(first, second);
        // Equal arrays must hash alike to keep the equals/hashCode contract.
        assertEquals(first.hashCode(), second.hashCode());
    }

    @Test
    public void thePoolHandsOutAClearedArrayAgain() {
        final ObjectArrayPool pool = new ObjectArrayPool();
        final ItemArray array = (ItemArray) pool.acquire();
        array.set(9, new StoredItem());
        // Size is one past the highest index set: writing index 9 gives 10.
        assertEquals(10, array.size);
        pool.release(array);
        final ItemArray again = (ItemArray) pool.acquire();
        // After a release, the next acquire must return that very instance.
        assertSame(array, again);
        // The reused array comes back emptied: size 0 and its old slot null.
        assertEquals(0, again.size);
        assertNull(again.items[9]);
        // The pool held only the one released array, so another acquire yields a different one.
        assertNotEquals(array, pool.acquire());
    }

    @Test
    public void aSlideInPanelIsAddedAndRemovesItselfAfterItsSlide() {
        final FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final SlideInPanel panel = new SlideInPanel() {
            @Override
            protected int getLayoutRes() {
                return R.layout.activity_layout;
            }

            @Override
            protected boolean setupView(final Activity activity, final View view) {
                ((TextView) view.findViewById(R.id.primary_view)).setText("Panel");
                return true;
            }

            @Override
            protected boolean isAnimated() {
                return true;
            }
        };
        // The panel inflates its layout into the parent and fills in its text before show returns.
        assertTrue(panel.show(activity, parent, PanelSettings.Position.BOTTOM));
        assertEquals(1, parent.getChildCount());
        assertEquals("Panel", ((TextView) parent.findViewById(R.id.primary_view)).getText().toString());
        // After 19 s of main-looper time the panel is still attached. After 2 s more (21 s in all)
        // it is gone, so removal falls between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(1, parent.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void theGridChoosesItsColumnsForItsWidth() {
        final RecyclerView list = new RecyclerView(activity);
        final ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        final int referenceWidth = ThemeUtils.getReferenceWidth(activity);
        // The list is laid out at twice the reference width. With a base of 2 columns the grid
        // should then show 4.
        list.layout(0, 0, referenceWidth * 2, 100);
        grid.onAttachedToWindow(list);
        assertEquals(4, grid.getSpanCount());
        // A second attach at the same width keeps 4 and does not compound to 8.
        grid.onAttachedToWindow(list);
        assertEquals(4, grid.getSpanCount());
        // Shrinking to exactly the reference width brings the count back to the base 2.
        list.layout(0, 0, referenceWidth, 100);
        grid.onAttachedToWindow(list);
        assertEquals(2, grid.getSpanCount());
    }

    @Test
    public void settingTheDimensionRatioChangesOnlyTheRatio() {
        final ConstraintLayout layout = new ConstraintLayout(activity);
        final View view = new View(activity);
        view.setId(View.generateViewId());
        // A constraint and a margin are set beforehand so the test can show they survive the ratio
        // change.
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topMargin = 7;
        layout.addView(view, params);
        ViewUtils.setDimensionRatio(view, "16:9");
        final ConstraintLayout.LayoutParams applied = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        assertEquals("16:9", applied.dimensionRatio);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, applied.leftToLeft);
        assertEquals(7, applied.topMargin);
    }

    @Test
    public void theCheckboxPreferenceTitleWraps() {
        final CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("A long title that needs more than one line to be read in full");
        // A null convertView makes the preference build a new view.
        final View view = preference.getView(null, new FrameLayout(activity));
        final TextView title = view.findViewById(android.R.id.title);
        // Integer.MAX_VALUE max lines means the title has no line limit.
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    @Test
    public void theFinderFindsTheViewsOfTheLayoutsBindingOnly() {
        final ActivityLayoutBinding binding = ActivityLayoutBinding.inflate(LayoutInflater.from(activity));
        final BindingViewFinder finder = new BindingViewFinder();
        assertSame(binding.getRoot().findViewById(R.id.primary_view), finder.findPrimaryView(binding));
        assertSame(binding.getRoot().findViewById(R.id.content_view), finder.findContentView(binding));
        assertSame(binding.getRoot(), finder.findContainerView(binding));
        // This binding's root is a bare View and it is not an ActivityLayoutBinding, so the finder
        // must return null for all three lookups.
        final ViewDataBinding other = new ViewDataBinding(null, new View(activity), 0) {
            @Override
            protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
                return false;
            }

            @Override
            public boolean setVariable(final int variableId, final Object value) {
                return false;
            }

            @Override
            protected void executeBindings() {
            }

            @Override
            public void invalidateAll() {
            }

            @Override
            public boolean hasPendingBindings() {
                return false;
            }
        };
        assertNull(finder.findPrimaryView(other));
        assertNull(finder.findContentView(other));
        assertNull(finder.findContainerView(other));
    }

    @Test
    public void theClearingTargetKeepsItsRequestAndRefusesToMeasure() {
        // A request proxy whose every method answers null; the test only checks identity, so no
        // call on it matters.
        final Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[] {Request.class},
                (proxy, method, args) -> null);
        final Request[] held = new Request[1];
        // The holder stores into a one-element array so the test can see what the target hands it.
        final ClearingTarget<Object> target = new ClearingTarget<>(new RequestHolder() {
            @Override
            public void setRequest(final Request value) {
                held[0] = value;
            }

            @Override
            public Request getRequest() {
                return held[0];
            }
        });
        target.setRequest(request);
        assertSame(request, held[0]);
        assertSame(request, target.getRequest());
        final AtomicInteger width = new AtomicInteger();
        try {
            target.getSize(new SizeReadyCallback() {
                @Override
                public void onSizeReady(final int w, final int h) {
                    width.set(w);
                }
            });
            // Reached only if getSize returns normally, which counts as a failure.
            throw new AssertionError("getSize returned");
        } catch (IllegalArgumentException expected) {
            // The counter starts at 0, so this passes only if onSizeReady was called with width
            // Integer.MIN_VALUE before the IllegalArgumentException escaped.
            assertEquals(Integer.MIN_VALUE, width.get());
        }
        // The failed measurement must leave the stored request in the holder.
        assertFalse(held[0] == null);
    }
}
