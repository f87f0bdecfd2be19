/*
 * Loads an OBJ model with its MTL material and JPEG textures into a jPCT scene and shows it in a
 * GLSurfaceView that the user can rotate, pan and zoom by touch. initViewer builds the World,
 * camera, light and one merged Object3D, kept in static fields that the renderer and other
 * instances share. Touch code never moves the model itself: onTouchEvent and ScaleListener only
 * write pending delta fields. onDrawFrame, on the GL thread, applies each nonzero delta to the
 * model or camera and then zeroes it. The FrameBuffer is created in onSurfaceChanged, which
 * GLSurfaceView calls before drawing.
 */
package org.alrara.aoclassification.ui.selector;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.codehaus.plexus.util.FileUtils;

public class Bones3DViewer extends Fragment {
    /**
     * Static, so one framebuffer is shared by all instances; it is replaced on every surface size
     * change and its memory freed when a model is loaded.
     */
    private static FrameBuffer fb;

    /**
     * When non-null at onCreateView, every declared field of this instance is copied into the new
     * one.
     */
    private Bones3DViewer master = null;
    /**
     * Set in onPause and onDestroy and cleared in onResume; while true, onDrawFrame only clears
     * and shows the buffer.
     */
    private boolean stop;

    private static World world;
    private Light sun = null;

    private static Object3D bone;
    private RGBColor back = new RGBColor(255,255,255);

    private static Bones3DRenderer renderer;

    /**
     * Last single-finger position; ACTION_UP sets -1 to mark that no finger is down.
     */
    private float mPosX = -1;
    private float mPosY = -1;

    private static ScaleGestureDetector mScaleDetector;
    /**
     * Pending pinch ratio for the next frame; 0 means no zoom is pending, and reset stores that
     * value.
     */
    private float mScaleFactor = 1;

    /**
     * Pending translation from the two-finger gesture, consumed and zeroed by onDrawFrame.
     */
    private float mDragX = 0;
    private float mDragY = 0;

    /**
     * Pending rotations passed to jPCT rotate calls, which take radians.
     */
    private float mRotateY = 0;
    private float mRotateX = 0;
    private float mRotateZ = 0;
    /**
     * Previous two-finger angle in degrees and midpoint in pixels, the baselines for the next
     * ACTION_MOVE delta.
     */
    private float mRotateZStart = 0;
    private float mDragXstart = 0;
    private float mDragYstart = 0;

    /**
     * Scales single-finger rotation: a 20 px horizontal move gives -20 / 100 * 0.5 = -0.1 radians
     * about Y.
     */
    private float interactionSpeedFactor = 0.5f;

    /**
     * Holds the exception thrown while loading in initViewer; null when loading succeeded or was
     * skipped.
     */
    public Exception error;

    private File objFile;

    private GLSurfaceView mGLView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Copies state from the master before the new view is built, so loaded model and gesture
        // fields carry over.
        if (master != null) {
            copy(master);
        }
        super.onCreate(savedInstanceState);

        mGLView = new GLSurfaceView(getActivity().getApplication());
        mGLView.setEGLContextClientVersion(2);

        mGLView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
            // Request a config with a 16 bit depth buffer
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // A 16 bit depth size and ES 2 rendering are constrained and only the first
                // matching config is taken; colour sizes are left to EGL.
                int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
                EGLConfig[] configs = new EGLConfig[1];
                int[] result = new int[1];
                // Only one slot is offered, so configs[0] is the first matching config; it stays
                // null if none matches.
                egl.eglChooseConfig(display, attributes, configs, 1, result);
                return configs[0];
            }
        });

        // Detector and renderer are static, so the newest view replaces those of any earlier
        // instance.
        mScaleDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), new ScaleListener());
        renderer = new Bones3DRenderer();
        mGLView.setRenderer(renderer);
        mGLView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchEvent(motionEvent);
            }
        });
        return mGLView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Bones3DViewer(){
    }

    /**
     * Rebuilds the scene from scratch for the given OBJ file. If the file has no parent folder, or
     * the folder has no .mtl file, the new world stays empty and error stays null. Any failure
     * while loading textures or the model is stored in error and not thrown.
     */
    public void initViewer(File objFile) {
        error = null;
        master = null;

        if (fb != null) {
            fb.freeMemory();
        }

        world = new World();
        world.setAmbientLight(100, 100, 100);
        Camera c = world.getCamera();

        c.moveCamera(Camera.CAMERA_MOVEOUT, 50f);
        // Sets the range that later setFOV calls from reset and pinch zoom are held to.
        c.setFOVLimits(0.2f, 2f);

        sun = new Light(world);
        sun.setIntensity(250, 250, 250);
        sun.setPosition(new SimpleVector(0,-100,-100));

        // master was cleared a few lines above, so this instance always becomes the master here.
        if (master == null) {
            Logger.log("Saving master Activity!");

            master = this;
        }

        this.objFile = objFile;

        File folder = objFile.getParentFile();

        if (folder == null) {
            return;
        }

        // Only the first .mtl found is used; .jpg files are searched only when the folder has no
        // .jpeg file.
        String [] mtls = FileUtils.getFilesFromExtension(folder.getAbsolutePath(),new String [] {"mtl"});
        String [] jpegs = FileUtils.getFilesFromExtension(folder.getAbsolutePath(),new String [] {"jpeg"});

        if (mtls.length > 0) {
            try {
                File mtlFile = new File(mtls[0]);
                if (jpegs.length == 0) {
                    jpegs = FileUtils.getFilesFromExtension(folder.getAbsolutePath(),new String [] {"jpg"});
                }

                // Drops textures from the previous model, then adds each image under its file
                // name, which lets the loader match texture names given in the MTL.
                TextureManager.getInstance().flush();

                for (String jpegPath : jpegs) {
                    File jpegFile = new File(jpegPath);
                    Bitmap jpg = BitmapFactory.decodeFile(jpegPath);
                    Texture texture = new Texture(jpg);
                    TextureManager.getInstance().addTexture(jpegFile.getName(), texture);
                }

                FileInputStream in = new FileInputStream(this.objFile);
                FileInputStream mtlInputStream = new FileInputStream(mtlFile);
                TextureManager.getInstance().compress();

                if (world != null) {
                    world.removeAllObjects();
                }

                // The parts are merged into one object, so the gesture transforms move the whole
                // model together.
                Object3D[] model = Loader.loadOBJ(in, mtlInputStream, 1);
                bone = Object3D.mergeAll(model);
                bone.build();
                world.addObject(bone);

                // reset runs before strip, while the freshly built object still has all its data.
                reset();

                // Frees build data that is no longer needed, then compacts memory and clears the
                // loader's cache.
                bone.strip();
                MemoryHelper.compact();
                Loader.clearCache();
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the model back in its start pose: transforms cleared, turned 180° about Z and Y, origin
     * and pivot at zero. It also sets FOV to 1.25 and drops pending deltas. The camera line runs
     * even with no model, so world must already exist.
     */
    public void reset() {
        if (bone != null) {
            bone.clearTranslation();
            bone.clearRotation();

            bone.rotateZ((float) Math.toRadians(180));
            bone.rotateY((float) Math.toRadians(180));

            bone.setOrigin(new SimpleVector(0.0F, 0.0F, 0.0F));
            bone.setRotationPivot(new SimpleVector(0.0F, 0.0F, 0.0F));
        }
        
        world.getCamera().setFOV(1.25f);

        mScaleFactor = 0;

        mDragX = 0;
        mDragY = 0;

        mRotateX = 0;
        mRotateY = 0;
        mRotateZ = 0;
    }

    @Override
    public void onPause() {
        // The GL view is paused before drawing is flagged off; onResume resumes it before clearing
        // the flag.
        mGLView.onPause();

        stop = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGLView.onResume();

        stop = false;
    }

    @Override
    public void onDestroy() {
        stop = true;

        super.onDestroy();
    }

    /**
     * Copies each field declared in src's class into this one, private and static fields included.
     * src must be an instance of this class or f.set fails. Any reflection error is rethrown as a
     * RuntimeException.
     */
    private void copy(Object src) {
        try {
            Logger.log("Copying data from master Activity!");
            Field[] fs = src.getClass().getDeclaredFields();
            for (Field f : fs) {
                f.setAccessible(true);
                f.set(this, f.get(src));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mSpanStart = 0;
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the span ratio since the previous event. Going from 200 to 220 px
            // apart gives 1.1, and onDrawFrame then turns a FOV of 1.25 into about 1.136, which
            // zooms in.
            mScaleFactor = detector.getScaleFactor();

            mSpanStart = detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mSpanStart = detector.getCurrentSpan();
            return true;
        }
    }

    private class Bones3DRenderer implements GLSurfaceView.Renderer {
        private long time = System.currentTimeMillis();

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        /**
         * Disposes the old shared buffer and makes one that matches the new surface size.
         */
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            if (fb != null) {
                fb.dispose();
            }
            fb = new FrameBuffer(w, h);
        }

        /**
         * Applies each pending delta once and zeroes it, so several writes between frames leave
         * only the last value. While stopped or with no model, it still clears the buffer to white
         * and displays it.
         */
        public void onDrawFrame(GL10 gl) {
            if (bone != null) {
                if (mDragX != 0) {
                    bone.translate(mDragX, 0F, 0F);
                    mDragX = 0;
                }

                // Inverts the vertical drag when the model's Y axis lies within 90° of (0,-1,0).
                // The pivot's y is shifted by the opposite amount, and its x and z are reset to 0.
                if (mDragY != 0) {
                    SimpleVector targetVector = new SimpleVector(0, -1, 0);
                    double degrees = Math.toDegrees(bone.getRotationMatrix().getYAxis().calcAngle(targetVector));
                    if (degrees <= 90) {
                        mDragY = -mDragY;
                    }

                    bone.translate(0F, mDragY, 0F);
                    SimpleVector pivot = bone.getRotationPivot();
                    pivot.y -= mDragY;
                    bone.setRotationPivot(new SimpleVector(0.0F,pivot.y,0.0F));
                    mDragY = 0;
                }

                if (mRotateY != 0) {
                    bone.rotateY(mRotateY);
                    mRotateY = 0;
                }
                if (mRotateX != 0) {
                    bone.rotateX(mRotateX);
                    mRotateX = 0;
                }
                if (mRotateZ != 0) {
                    bone.rotateZ(mRotateZ);
                    mRotateZ = 0;
                }

                // FOV is divided by the pinch ratio, so spreading the fingers (ratio above 1)
                // narrows the view.
                if (mScaleFactor != 0){
                    float fov = world.getCamera().getFOV();
                    world.getCamera().setFOV(fov * (1/mScaleFactor));
                    mScaleFactor = 0;
                }
            }
            // Relies on onSurfaceChanged having created fb.
            fb.clear(back);

            if (!stop && bone != null && world != null) {
                world.renderScene(fb);
                world.draw(fb);
            }

            fb.display();
        }
    }

    /**
     * With more than one pointer, it feeds the scale detector and turns the first two pointers
     * into a Z rotation and a pan. With one pointer, movement becomes X and Y rotation. Returns
     * true only for single-pointer down, up and move events.
     */
    public boolean onTouchEvent(MotionEvent evt) {
        int action = evt.getAction();

        if (evt.getPointerCount() > 1) {
            mScaleDetector.onTouchEvent(evt);

            // Two finger gesture: midpoint drives the drag, angle between fingers drives Z rotation
            float pointX0 = evt.getX(0);
            float pointX1 = evt.getX(1);
            float pointY0 = evt.getY(0);
            float pointY1 = evt.getY(1);

            Point point = new Point((int)((pointX0 + pointX1) / 2), (int)((pointY0 + pointY1) / 2));

            double dx = evt.getX( 0 ) - evt.getX( 1 );
            double dy = evt.getY( 0 ) - evt.getY( 1 );
            float degrees = (float) Math.toDegrees( Math.atan2( dy, dx ) );

            // A second finger landing only sets the baselines, so the first move gives a small
            // delta and not a jump.
            if (evt.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                mRotateZStart = degrees;

                mDragXstart = point.x;
                mDragYstart = point.y;
            } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
                // The angle change in degrees, divided by 30, is used as radians. Turning the
                // fingers from 10° to 40° gives (10 - 40) / 30 = -1.0.
                mRotateZ = (mRotateZStart - degrees)/30f;
                mRotateZStart = degrees;

                // Moving the midpoint 60 px to the right gives -60 / -30 = 2 units of X
                // translation.
                mDragX = (mDragXstart - point.x)/-30f;
                mDragY = (mDragYstart - point.y)/-30f;

                mDragXstart = point.x;
                mDragYstart = point.y;
            }
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                mPosX = evt.getX();
                mPosY = evt.getY();

                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                mPosX = -1;
                mPosY = -1;

                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                float xd = evt.getX() - mPosX;
                float yd = evt.getY() - mPosY;

                // A step over 50 px in one event becomes 0, which drops jumps caused by a stale
                // tracked position.
                xd = Math.abs(xd) > 50 ? 0 : xd;
                yd = Math.abs(yd) > 50 ? 0 : yd;

                mPosX = evt.getX();
                mPosY = evt.getY();

                mRotateY = -xd / 100f * interactionSpeedFactor;
                mRotateX = -yd / 100f * interactionSpeedFactor;

                return true;
            }
        }

        return false;
    }

    public File getObjFile() {
        return objFile;
    }

    public void setObjFile(File objFile) {
        this.objFile = objFile;
    }
}
