/*
 * Drives the goods screens under Robolectric with native graphics, so photos and barcodes are real
 * pixels. Scanning routes a code by mode, the barcode screen fetches and draws a code, and the
 * add, update and details screens are checked against what ShopServer recorded and against the
 * local Room table. Helpers play the camera app (takePhoto writes a JPEG where the app asked),
 * feed barcode images in as camera preview frames (showToCamera), and compare colours loosely
 * because JPEG shifts them. Tests that need the server log in first through loginWithShop.
 */
package com.briteria.shop.business.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.Uris;
import com.briteria.shop.business.scan.ScanActivity;
import com.briteria.shop.business.sell.SelectGoodsActivity;
import com.briteria.shop.business.sell.SellActivity;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;
import com.briteria.shop.utils.QRCodeUtil;
import com.briteria.shop.utils.UtilsKt;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan, new barcode, add or change goods, goods details: real pictures need native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTest extends ShopTest {
    /**
     * A 13-digit code whose weighted digit sum is 130, a multiple of 10, so it passes the check
     * used in createdBarcodeCarriesItsCheckDigit.
     */
    private static final String CODE = "6901234567892";

    /** Goods stored through HttpPresenter with a 480x640 photo uploaded. */
    private void storeGoods(String sid) throws Exception {
        // Writes the photo to the app's cache, uploads it and uses the first returned URL as the
        // goods picture; the prices 2.5 and 4, count 12 and note green are what
        // detailsShowAndUpdate reads back.
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo(480, 640).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        HttpPresenter http = HttpPresenter.getInstance();
        Uris uris = call(s -> http.uploadImg(Collections.singletonList(file), s));
        call(s -> http.addGoods(new Goods(sid, CODE, "Green tea", 12, 2.5f, 4f, uris.getUrl().get(0), "green"), s));
    }

    /** A photo, red on the left half and blue on the right. */
    private static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        // Only the right half stays drawable, for example x 240 to 479 at width 480, so the second
        // fill paints only that half blue.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return photo;
    }

    /** The camera app: writes a 960x1280 photo where the app asked for it and returns RESULT_OK. */
    private void takePhoto(Activity activity) throws Exception {
        // The intent the activity started for a result, which is the camera request; its
        // EXTRA_OUTPUT names where the app wants the picture.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = app.getContentResolver().openOutputStream(out)) {
            // Twice the stored size on each side, so assertPhoto proves that the app scales the
            // photo down to 480x640.
            photo(960, 1280).compress(Bitmap.CompressFormat.JPEG, 95, stream);
        }
        // No data intent comes back, so the app has to read the picture from its own output uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static boolean isColor(int color, int pixel) {
        // The mask keeps alpha and the top three bits of each channel: a decoded red of 0xFFF00A05
        // masks to 0xFFE00000, the same as pure red.
        return (pixel & 0xFFE0E0E0) == (color & 0xFFE0E0E0); // JPEG keeps the top bits
    }

    /** The photo resized by the app: 480x640, red left, blue right. */
    private static void assertPhoto(Bitmap bitmap) {
        assertEquals("480x640", bitmap.getWidth() + "x" + bitmap.getHeight());
        // Both sample points sit well inside their half, away from the edge at x 240.
        assertTrue(isColor(Color.RED, bitmap.getPixel(100, 320)) && isColor(Color.BLUE, bitmap.getPixel(380, 320)));
    }

    /** Whether the view, as drawn on screen, shows the photo. */
    private static boolean showsPhoto(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the fade-in
        // Draws the view as it looks after the fade-in, then samples at a quarter and at three
        // quarters of its width, at mid-height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int y = view.getHeight() / 2;
        return isColor(Color.RED, shot.getPixel(view.getWidth() / 4, y)) && isColor(Color.BLUE, shot.getPixel(view.getWidth() * 3 / 4, y));
    }

    private static Bitmap bitmapOf(View view) {
        // Works only on an ImageView holding a BitmapDrawable; anything else throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static long asked(String path) {
        // Counts every recorded request whose path ends with the suffix, so a test can prove a
        // call was made once or not at all.
        return ShopServer.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    private <T extends Activity> T open(Class<T> cls, String code) {
        // The screens take the goods barcode from the code extra.
        return launch(cls, new Intent(app, cls).putExtra("code", code));
    }

    private ScanActivity scan(int type) {
        // The type extra selects what the scanner does with a code it reads.
        return launch(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("type", type));
    }

    private static Camera camera(ScanActivity scan) {
        // The scanner view's camera is private, so it is read by reflection.
        return ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "camera");
    }

    /** Holds a barcode drawn by the app's QRCodeUtil before the camera: one NV21 preview frame of it. */
    private void showToCamera(ScanActivity scan, String code) {
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        Bitmap bars = QRCodeUtil.creatBarcode(app, code, size.width, size.height, false);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, and mid-grey luma wherever the barcode does not cover.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < Math.min(size.height, bars.getHeight()); y++) {
            for (int x = 0; x < Math.min(size.width, bars.getWidth()); x++) {
                // The barcode is black and white, so its red channel serves as luma.
                frame[y * size.width + x] = (byte) Color.red(bars.getPixel(x, y));
            }
        }
        // Hands the frame to the scanner as if the camera had delivered it.
        shadowOf(camera(scan)).invokePreviewCallback(frame);
    }

    @Test
    public void scannedCodeRoutesByMode() {
        Class<?>[] screens = {AddOrUpdateGoodsActivity.class, InfoGoodsActivity.class, SellActivity.class};
        for (int type = 1; type <= 3; type++) { // ScanActivity.TYPE_INPUT, TYPE_QUERY, TYPE_ORDER_ADD
            ScanActivity scan = scan(type);
            showToCamera(scan, CODE);
            // The scanner finishes once it has routed the code; the started intent must target the
            // screen for that mode and carry the code.
            waitFor("routing", scan::isFinishing);
            Intent next = nextIntent();
            assertEquals(screens[type - 1].getName(), next.getComponent().getClassName());
            assertEquals(CODE, next.getStringExtra("code"));
        }
    }

    @Test
    public void torchAndRightTitle() {
        ScanActivity scan = scan(ScanActivity.Companion.getTYPE_INPUT());
        click(scan, R.id.iv_torch);
        // Each tap toggles the selected state and switches the camera flash between torch and off.
        assertTrue(scan.findViewById(R.id.iv_torch).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
        click(scan, R.id.iv_torch);
        assertFalse(scan.findViewById(R.id.iv_torch).isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
        // In input mode the right title opens barcode creation; in order mode it opens goods
        // selection.
        click(scan, R.id.tv_rightTitle);
        assertEquals(BarCodeCreateActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(scan(ScanActivity.Companion.getTYPE_ORDER_ADD()), R.id.tv_rightTitle);
        assertEquals(SelectGoodsActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void newBarcode() throws Exception {
        String sid = loginWithShop();
        BarCodeCreateActivity create = launch(BarCodeCreateActivity.class);
        // The code arrives from getbarcode.do asynchronously, so the test waits until it is shown.
        waitFor("barcode", () -> !text(create, R.id.tv_code).isEmpty());
        String code = UserManager.Companion.getInstance().getBarcode();
        assertEquals(sid, ShopServer.lastRequest("goods/getbarcode.do").field("sid"));
        // split("") gives one string per character, so "123" must show as 1, 2 and 3 joined by
        // no-break spaces.
        assertEquals(String.join("\u00a0", code.split("")), text(create, R.id.tv_code));
        Bitmap bars = bitmapOf(create.findViewById(R.id.iv_code));
        int[] pixels = new int[bars.getWidth() * bars.getHeight()];
        bars.getPixels(pixels, 0, bars.getWidth(), 0, 0, bars.getWidth(), bars.getHeight());
        // ZXing decodes the displayed image back to the same code, which proves it is a readable
        // barcode.
        assertEquals(code, new MultiFormatReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bars.getWidth(), bars.getHeight(), pixels)))).getText());
        click(create, R.id.btn_ok);
        assertEquals(code, next(AddOrUpdateGoodsActivity.class).getIntent().getStringExtra("code"));

        BarCodeCreateActivity again = launch(BarCodeCreateActivity.class);
        waitFor("stored barcode", () -> !text(again, R.id.tv_code).isEmpty());
        // The second screen reuses the barcode stored in UserManager instead of asking the server
        // again.
        assertEquals(1, asked("getbarcode.do"));
        click(again, R.id.btn_use);
        assertEquals(ScanActivity.Companion.getTYPE_INPUT(), nextIntent().getIntExtra("type", 0));
    }

    @Test
    public void addGoodsWithPhoto() throws Exception {
        String sid = loginWithShop();
        AddOrUpdateGoodsActivity add = open(AddOrUpdateGoodsActivity.class, CODE);
        // Opening the form with a code looks the goods up once.
        waitFor("lookup", () -> asked("getgoods.do") == 1);
        click(add, R.id.iv_goods_pic);
        takePhoto(add);
        assertPhoto(bitmapOf(add.findViewById(R.id.iv_goods_pic)));
        // Tapping the photo again opens the goods_pic fragment with the same picture; pressing
        // back closes it.
        click(add, R.id.iv_goods_pic);
        assertPhoto(bitmapOf(add.getSupportFragmentManager().findFragmentByTag("goods_pic").getView().findViewById(R.id.iv_goods_pic)));
        add.onBackPressed();

        type(add, R.id.et_num, "12");
        type(add, R.id.et_src_price, "2.5");
        type(add, R.id.et_sale_price, "4");
        click(add, R.id.btn_ok);
        // The toast may come after the click returns, so the test polls for it.
        waitFor("name check", () -> "商品名称不能为空".equals(toast()));
        type(add, R.id.et_name, "Green tea");
        click(add, R.id.btn_ok);
        waitFor("success dialog", () -> findText(dialog().getWindow().getDecorView(), "商品添加成功是否继续 ？") != null);
        ShopServer.Request sent = ShopServer.lastRequest("goods/addgoods.do");
        assertEquals(sid + " Green tea 4.0", sent.field("sid") + " " + sent.field("name") + " " + sent.field("outprice"));
        // The picture field must hold the uploaded URL, and exactly one upload must have happened.
        assertTrue(sent.field("pic"), sent.field("pic").startsWith("http://app.example/img/"));
        assertEquals(1, asked("imgupload.do"));
        waitFor("local goods", () -> localGoods().size() == 1);
        // The local row stores the name upper-cased in pyname.
        assertEquals("GREEN TEA", localGoods().get(0).getPyname());
        clickDialogText("继续");
        assertEquals(ScanActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void detailsShowAndUpdate() throws Exception {
        storeGoods(loginWithShop());
        InfoGoodsActivity info = open(InfoGoodsActivity.class, CODE);
        // Prices are shown in yuan with one decimal, so 4 becomes ¥ 4.0元.
        waitFor("details", () -> text(info, R.id.tv_sale_price_value).equals("¥ 4.0元"));
        assertEquals("¥ 2.5元 12 green", text(info, R.id.tv_src_price_value) + " " + text(info, R.id.tv_num_value) + " "
                + text(info, R.id.tv_note_value));
        waitFor("picture", () -> ReflectionHelpers.getField(info, "goodsPicBitmap") != null);
        assertPhoto(ReflectionHelpers.getField(info, "goodsPicBitmap")); // as FrescoLoadUtil handed it over
        View preview = info.findViewById(R.id.iv_goods_pic2);
        waitFor("preview", () -> showsPhoto(preview));
        View more = info.findViewById(R.id.layout_info_more);
        assertEquals(View.GONE, more.getVisibility());
        // btn_info toggles the extra details between GONE and VISIBLE.
        click(info, R.id.btn_info);
        assertEquals(View.VISIBLE, more.getVisibility());
        click(info, R.id.btn_info);
        assertEquals(View.GONE, more.getVisibility());
        click(preview);
        assertNotNull(info.getSupportFragmentManager().findFragmentByTag("goods_pic"));
        info.onBackPressed();

        click(info, R.id.btn_update);
        AddOrUpdateGoodsActivity update = next(AddOrUpdateGoodsActivity.class);
        // The form fills in from the stored goods, so the test waits for its name.
        waitFor("form", () -> text(update, R.id.et_name).equals("Green tea"));
        assertEquals("4.0", text(update, R.id.et_sale_price));
        waitFor("form preview", () -> showsPhoto(update.findViewById(R.id.iv_goods_pic)));
        type(update, R.id.et_sale_price, "5");
        click(update, R.id.btn_ok);
        waitFor("success dialog", () -> findText(dialog().getWindow().getDecorView(), "商品修改成功") != null);
        assertEquals("5.0", ShopServer.lastRequest("goods/updategoods.do").field("outprice"));
        // Still one upload: the unchanged picture is not sent again.
        assertEquals(1, asked("imgupload.do"));
        // The details screen, still open underneath, must pick up the new price.
        waitFor("details follow (EventBus)", () -> text(info, R.id.tv_sale_price_value).equals("¥ 5.0元"));
        waitFor("local goods", () -> localGoods().size() == 1 && localGoods().get(0).getOutprice() == 5f);
    }

    @Test
    public void handedInGoodsAndUnknownCode() {
        Goods tea = new Goods(loginWithShop(), "1", "Tea", 3, 1f, 2f, "", "x");
        InfoGoodsActivity handed = launch(InfoGoodsActivity.class, new Intent(app, InfoGoodsActivity.class)
                .putExtra("goods", tea).putExtra("type", InfoGoodsActivity.Companion.getINFO_FROM_ORDER_INFO()));
        waitFor("details", () -> text(handed, R.id.tv_sale_price_value).equals("¥ 2.0元"));
        // Goods handed in from an order are shown read-only, without the update button.
        assertEquals(View.GONE, handed.findViewById(R.id.btn_update).getVisibility());
        InfoGoodsActivity.Companion.start(app, tea, InfoGoodsActivity.Companion.getINFO_FROM_NORMAL());
        // Opened normally, the same goods can be edited, and the form gets the gid as its code.
        click(next(InfoGoodsActivity.class), R.id.btn_update);
        assertEquals("1", next(AddOrUpdateGoodsActivity.class).getIntent().getStringExtra("code"));

        InfoGoodsActivity info = open(InfoGoodsActivity.class, "123");
        // An unknown code offers to add the goods; accepting opens the form and closes the details
        // screen.
        waitFor("offer", () -> findText(dialog().getWindow().getDecorView(), "商品不存在是否添加商品 ？") != null);
        clickDialogText("是");
        assertEquals("123", next(AddOrUpdateGoodsActivity.class).getIntent().getStringExtra("code"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void goodsFormChecks() {
        InputGoodsViewModel model = new InputGoodsViewModel(app);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Each row breaks exactly one rule, so its toast names the check that caught it, for
        // example in-price 3 above out-price 2.
        String[][] forms = { // gid, name, num, in, out, pic, toast
                {"", "Tea", "1", "1", "2", "p", "二维码不能为空"},
                {"1", "", "1", "1", "2", "p", "商品名称不能为空"},
                {"1", "Tea", "-1", "1", "2", "p", "数量不能为负"},
                {"1", "Tea", "1", "-1", "2", "p", "进价不能为负"},
                {"1", "Tea", "1", "1", "", "p", "售价不能为空"},
                {"1", "Tea", "abc", "1", "2", "p", "数量和价格须为数字"},
                {"1", "Tea", "1", "3", "2", "p", "售价不能小于进价吧"},
                {"1", "Tea", "1", "1", "2", "", "商品图片不能为空"}};
        for (String[] f : forms) {
            // The callback throws if any form is sent, so every row must stop at validation.
            model.putGoodsInfo(activity, "s", f[0], f[1], f[2], f[3], f[4], f[5], "", true, (ok, add) -> {
                throw new AssertionError("sent " + String.join(",", f));
            });
            assertEquals(f[6], toast());
        }
        // After settling, no add request has reached the server.
        settle();
        assertEquals(0, asked("addgoods.do"));
    }

    @Test
    public void createdBarcodeCarriesItsCheckDigit() {
        String code = UtilsKt.createBarCode();
        // 100 followed by 11 digits, 14 digits in all.
        assertTrue(code, code.matches("100\\d{11}"));
        int sum = 0; // GTIN: from the right, weights 1 (the check digit), 3, 1, 3 ...
        for (int i = 0; i < code.length(); i++) {
            // For 6901234567892 this gives 2 + 9·3 + 8 + 7·3 + ... = 130; a valid code sums to a
            // multiple of 10.
            sum += (code.charAt(code.length() - 1 - i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        assertEquals(code, 0, sum % 10);
    }
}
