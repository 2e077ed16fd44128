/*
 * Lets a shop user enter a new goods record or edit an existing one, keyed by a code passed in the
 * launching intent. initView reads the code and launch type and creates the view model. initEvents
 * observes that view model, so initView must run first. initDatas asks the view model for an
 * existing record; when goodsUI emits one, the form is filled and the screen switches to update
 * mode. A picture comes from the loaded record or the camera into goodsPicBitmap, and the OK
 * button uploads it, then submits the fields, then shows a result dialog through tipGoodsDo.
 */
package com.briteria.shop.business.goods

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.bean.Goods
import com.briteria.shop.business.scan.ScanActivity
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.FrescoLoadUtil
import com.briteria.shop.utils.PhotoUtils
import com.briteria.shop.utils.ToastUtils
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu

import java.io.File

import android.app.Dialog

class AddOrUpdateGoodsActivity : BaseActivity(), TextView.OnEditorActionListener {

	/**
	 * Goods code taken from the intent; it is the lookup key in initDatas and is sent unchanged on
	 * submit.
	 */
	private lateinit var code: String

	/**
	 * Uri of the camera output file, stored before launching the camera so onActivityResult can
	 * read the photo back.
	 */
	private var imageUri: Uri? = null
	private val CODE_GALLERY_REQUEST = 160
	private val CODE_CAMERA_REQUEST = 161
	private val CODE_RESULT_REQUEST = 162
	/**
	 * Fixed file in external storage, so each new photo overwrites the previous one.
	 */
	private val fileUri = File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg")
	private val fileCropUri = File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg")
	private var cropImageUri: Uri? = null
	/**
	 * Size bounds handed to PhotoUtils.resizeBitmap for every photo taken or picked.
	 */
	private val OUTPUT_X = 480
	private val OUTPUT_Y = 640
	/**
	 * True means the current picture is new and must be uploaded. It starts true so a new record
	 * cannot be saved without a photo, and it turns false when an existing record loads or after
	 * an upload succeeds.
	 */
	private var goodsPicChange = true
	/**
	 * Passed to putGoodsInfo; turned false once goodsUI delivers an existing record.
	 */
	var addGoods = true
	private val SHOW_PIC_TAG = "goods_pic"

	/**
	 * One of the companion ADD_UPDATE_GOODS_FROM_* values; only tipGoodsDo reads it, to choose the
	 * dialog buttons.
	 */
	private var type = 0

	/**
	 * Picture shown full size and uploaded; null means tapping the picture opens the camera
	 * instead.
	 */
	private var goodsPicBitmap: Bitmap? = null
	private lateinit var viewModel: InputGoodsViewModel

	companion object {
		val ADD_UPDATE_GOODS_FROM_NORMAL = 0 // 正常单独添加或者修改商品
		val ADD_UPDATE_GOODS_FROM_ORDER_INFO = 1 //查询订单信息没有该商品，添加该商品
		val ADD_UPDATE_GOODS_FROM_ORDER_ADD = 2 //添加订单时添加该商品

		/**
		 * Puts type and code in the extras that initView reads back.
		 */
		fun start(content: Context, type: Int, code: String) {
			val i = Intent(content, AddOrUpdateGoodsActivity::class.java)
			i.putExtra("type", type)
			i.putExtra("code", code)
			content.startActivity(i)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.add_update_goods)
		init()
	}

	override fun initView() {
		super.initView()
		setTitle(getString(R.string.input_goods))
		initLoading("请稍后...")
		viewModel = ViewModelProviders.of(this).get(InputGoodsViewModel::class.java)

		code = intent.getStringExtra("code")
		type = intent.getIntExtra("type", ADD_UPDATE_GOODS_FROM_NORMAL)
		Logu.i("type:" + type + " code:" + code)

		// The large camera icon shows until a picture exists; showSmallCamera swaps it for the
		// small one.
		findViewById<ImageView>(R.id.iv_camera2).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.iv_camera).visibility = View.GONE

		findViewById<EditText>(R.id.et_note).setOnEditorActionListener(this)
	}

	override fun initEvents() {
		super.initEvents()

		findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
		findViewById<SimpleDraweeView>(R.id.iv_goods_pic).setOnClickListener(this)
		findViewById<Button>(R.id.btn_ok).setOnClickListener(this)

		// A null value is ignored; otherwise the shared loading dialog follows the flag.
		viewModel.loadingUI.observe(this, Observer<Boolean> {
			if (it != null) {
				if (it) {
					mDailg.show()
				} else {
					mDailg.dismiss()
				}
			}
		})

		// An existing record fills the form and switches to update mode, so OK can save without a
		// new photo.
		viewModel.goodsUI.observe(this, Observer<Goods> {
			findViewById<EditText>(R.id.et_name).setText(it?.name)
			findViewById<EditText>(R.id.et_src_price).setText(it?.inprice.toString())
			findViewById<EditText>(R.id.et_sale_price).setText(it?.outprice.toString())
			findViewById<EditText>(R.id.et_num).setText(it?.num.toString())
			findViewById<EditText>(R.id.et_note).setText(it?.comment)

			findViewById<SimpleDraweeView>(R.id.iv_goods_pic).setImageURI(it?.pic)
			//加载图片
			loadImage(it?.pic)

			goodsPicChange = false
			addGoods = false
			showSmallCamera()
		})
	}

	/**
	 * 显示小照相机
	 */
	private fun showSmallCamera() {
		findViewById<ImageView>(R.id.iv_camera).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.iv_camera2).visibility = View.GONE
	}

	/**
	 * Fetches the bitmap asynchronously; goodsPicBitmap is set only on success, and a cancel or
	 * failure leaves it as it was.
	 */
	private fun loadImage(path: String?) {
		Logu.i("path:" + path)
		if (path != null) {
			FrescoLoadUtil.getInstance().loadImageBitmap(path, object : FrescoLoadUtil.FrescoBitmapCallback<Bitmap> {
				override fun onSuccess(uri: Uri?, result: Bitmap?) {
					goodsPicBitmap = result
				}

				override fun onCancel(uri: Uri?) {
				}

				override fun onFailure(uri: Uri?, throwable: Throwable?) {
				}

			})
		}
	}

	override fun initDatas() {
		super.initDatas()

		// Without a shop id no lookup is made and the form stays in add mode.
		val shopId = UserManager.getInstance().getShopId()
		Logu.i("shopId:" + shopId)
		if (shopId != null) {
			val goods = Goods(shopId, code, "", 0, 0f, 0f, "", "")
			viewModel.getGoodsInfo(goods)
		}
	}

	private var tipDialog: MyDialog? = null
	/**
	 * @param isAdd true:添加  false:修改
	 */
	fun tipGoodsDo(isAdd: Boolean) {
		var content = "商品添加成功是否继续 ？"
		if (!isAdd) {
			content = "商品修改成功"
		}
		if (isAdd) {
			if (type == ADD_UPDATE_GOODS_FROM_ORDER_ADD) {
				tipDialog = MyDialog(this, "", "返回", "")
			} else {
				tipDialog = MyDialog(this, "继续", "", "返回")
			}
			tipDialog?.setCancelOnClick(object : DialogListener {
				override fun onClick(t: Dialog) {
					t.dismiss()
					this@AddOrUpdateGoodsActivity.finish()
				}
			})
			tipDialog?.setOkOnClick(object : DialogListener {
				override fun onClick(t: Dialog) {
					t.dismiss()
					ScanActivity.start(this@AddOrUpdateGoodsActivity, ScanActivity.TYPE_INPUT)
					this@AddOrUpdateGoodsActivity.finish()
				}
			})
			tipDialog?.setCenterOnClick(object : DialogListener {
				// Finishes without dismissing the dialog; onDestroy closes it.
				override fun onClick(t: Dialog) {
					this@AddOrUpdateGoodsActivity.finish()
				}
			})
		} else {
			tipDialog = MyDialog(this, "", "返回", "")
			tipDialog?.setCenterOnClick(object : DialogListener {
				override fun onClick(t: Dialog) {
					this@AddOrUpdateGoodsActivity.finish()
				}
			})
		}
		tipDialog?.setContent(content)
		tipDialog?.show()
	}

	override fun onDestroy() {
		// Dismisses a dialog still on screen before the activity window goes away.
		if (tipDialog != null && tipDialog?.isShowing == true) {
			tipDialog?.dismiss()
		}
		super.onDestroy()
	}

	override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
		return false
	}

	override fun onClick(v: View?) {
		super.onClick(v)

		val id = v?.id
		// Each branch compares the clicked id with the id of the view looked up from the layout.
		when (id) {
		//拍照
			findViewById<ImageView>(R.id.iv_camera).id -> {
				imageUri = PhotoUtils.getUri(this, fileUri.getAbsolutePath())
				PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST)
			}
		//商品图片
			findViewById<SimpleDraweeView>(R.id.iv_goods_pic).getId() -> {
				// With a picture, a tap reuses the GoodsPicFragment found by tag or adds a new one
				// to the back stack, so Back closes it; without one, a tap starts the camera.
				if (goodsPicBitmap != null) {
					val f = supportFragmentManager.findFragmentByTag(SHOW_PIC_TAG)
					Logu.i("f:" + f)
					if (f != null && f is GoodsPicFragment) {
						f.setGoodsPic(goodsPicBitmap!!)
					} else {
						val f1 = GoodsPicFragment.newInstance(goodsPicBitmap!!)
						supportFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.layout_dialog, f1, SHOW_PIC_TAG).addToBackStack(null).commitAllowingStateLoss()
					}
				} else {
					imageUri = PhotoUtils.getUri(this, fileUri.getAbsolutePath())
					PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST)
				}
			}
		//添加商品
			findViewById<Button>(R.id.btn_ok).id -> {
				val shopId = UserManager.getInstance().getShopId()
				if (shopId != null) {
					// A picture is required only when it is marked new; an update with the stored
					// picture passes even though goodsPicBitmap may be null.
					if (goodsPicBitmap == null && goodsPicChange) {
						ToastUtils.showShort(this, "商品图片不能为空")
					} else {
						if (goodsPicChange) {
							setLoadingContent("正在上传图片...")
						}
						// The callback reports success and a path; fields are submitted only when
						// the upload succeeds and the path is not empty.
						viewModel.uploadGoodsPic(this, goodsPicBitmap, goodsPicChange, { isOk, path ->
							if (isOk) {
								if (TextUtils.isEmpty(path)) {
									ToastUtils.showShort(this, "商品图片上传地址为空")
								} else {
									setLoadingContent("正在提交信息...")
									// Clears the flag so a later press of OK does not treat the
									// same picture as new.
									goodsPicChange = false
									// Field values go as raw strings; this screen does no number
									// parsing.
									viewModel.putGoodsInfo(this, shopId, code, getTextString(findViewById<EditText>(R.id.et_name)),
											getTextString(findViewById<EditText>(R.id.et_num)),
											getTextString(findViewById<EditText>(R.id.et_src_price)),
											getTextString(findViewById<EditText>(R.id.et_sale_price)),
											path!!, getTextString(findViewById<EditText>(R.id.et_note)), addGoods, { isOk2, isAdd ->
										if (isOk2) {
											// The add-or-update flag from the callback, not
											// addGoods, picks the dialog layout.
											tipGoodsDo(isAdd!!)
										}
									})
								}
							}
						})
					}
				} else {
					ToastUtils.showShort(this, "商品二维码为空")
				}
			}
		}
	}


	fun getTextString(et: EditText): String {
		return et.getText().toString()
	}

	/**
	 * 图片显示fragment拦截触摸事件
	 * @param event
	 * @return
	 */
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		// While the picture fragment is attached and not hidden, touches are consumed so the form
		// behind does not react.
		val f = supportFragmentManager.findFragmentByTag(SHOW_PIC_TAG)
		if (f != null && !f.isHidden) {
			Logu.i("")
			// 显示图片时,屏蔽background事件
			return true
		}
		return super.onTouchEvent(event)
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		Logu.i("")
		// A cancelled capture is only logged; the current picture stays.
		if (resultCode != Activity.RESULT_OK) {
			Logu.e(" resultCode != RESULT_OK")
		} else {
			// The camera result is read from the stored imageUri, because the output went to
			// fileUri rather than into data.
			if (requestCode == CODE_CAMERA_REQUEST) {
				goodsPicChange = true
				setgoodsBitmap(imageUri!!)
			} else if (requestCode == CODE_GALLERY_REQUEST) {
				goodsPicChange = true
				imageUri = data?.getData()
				setgoodsBitmap(data?.getData()!!)
			}
		}
	}

	/**
	 * If resizing returns null the view keeps its old image but goodsPicBitmap becomes null. With
	 * goodsPicChange true, OK then shows the empty-picture toast.
	 */
	private fun setgoodsBitmap(uri: Uri) {
		val bitmap = PhotoUtils.resizeBitmap(this, uri, OUTPUT_X, OUTPUT_Y)
		if (bitmap != null) {
			findViewById<SimpleDraweeView>(R.id.iv_goods_pic).setImageBitmap(bitmap)
		}
		goodsPicBitmap = bitmap
		showSmallCamera()
	}
}
