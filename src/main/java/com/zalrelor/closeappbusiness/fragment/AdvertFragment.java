/*
 * Collects an advert from a form and hands it to ConfirmAdvertActivity. onCreateView fills the
 * target spinner and wires the image picker and the NEXT button. onActivityResult stores the
 * picked image's file path and shows a reduced preview, and NEXT reads that stored path together
 * with the typed fields. The checks run in a fixed order and only the first failure is shown, as a
 * long toast; when all of them pass, every value goes to the next screen as a string extra.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.ConfirmAdvertActivity;
import com.zalrelor.closeappbusiness.other.Functions;

/**
 * Advert form: amount, title, description, an image picked on the device, website, more information
 * and the target (1 or 2). NEXT names the first value ConfirmAdvertActivity would refuse; that screen shows
 * the cost and posts it.
 */
public class AdvertFragment extends Fragment {
    /**
     * Request code that onActivityResult matches to know the answer came from the image chooser.
     */
    private static final int PICK_IMAGE = 1;

    private Functions f;
    private EditText amountTxt, titleTxt, descTxt, websiteTxt, moreTxt;
    private ImageView imagePreview;
    private Spinner targetSpinner;
    /**
     * Empty until an image is picked; NEXT refuses the form while it is empty, and a later pick
     * replaces it.
     */
    private String image_path = "";

    public AdvertFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advert, container, false);

        f = new Functions();

        amountTxt = (EditText) view.findViewById(R.id.amountTxt);
        titleTxt = (EditText) view.findViewById(R.id.titleTxt);
        descTxt = (EditText) view.findViewById(R.id.descTxt);
        websiteTxt = (EditText) view.findViewById(R.id.websiteTxt);
        moreTxt = (EditText) view.findViewById(R.id.moreTxt);
        imagePreview = (ImageView) view.findViewById(R.id.image);
        targetSpinner = (Spinner) view.findViewById(R.id.targetSpinner);

        // position 0 is target 1, position 1 is target 2
        String[] targets = {f.translateOfferTarget(1), f.translateOfferTarget(2)};
        targetSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, targets));

        // choose image
        RelativeLayout pickImageRel = (RelativeLayout) view.findViewById(R.id.pickImageRel);
        pickImageRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                // The chosen image comes back in onActivityResult with PICK_IMAGE as its request
                // code.
                startActivityForResult(Intent.createChooser(i, "Choose an image"), PICK_IMAGE);
            }
        });

        RelativeLayout nextRel = (RelativeLayout) view.findViewById(R.id.nextRel);
        nextRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountTxt.getText().toString().trim();
                String title = titleTxt.getText().toString().trim();
                String desc = descTxt.getText().toString().trim();
                String website = websiteTxt.getText().toString().trim();
                String more = moreTxt.getText().toString().trim();
                // the rules of ConfirmAdvertActivity.valForm, in its order
                String error = null;
                if (amount.isEmpty()) {
                    error = "Enter the advert amount";
                } else if (!f.valFloat(amount) || Double.parseDouble(amount) < 0) {
                    error = "Enter an amount of 0 or more";
                } else if (title.isEmpty()) {
                    error = "Enter the advert title";
                } else if (desc.isEmpty()) {
                    error = "Enter the advert description";
                } else if (image_path.isEmpty()) {
                    error = "Choose an image for the advert";
                } else if (!website.isEmpty() && !f.validateWebsite(website)) {
                    error = "Please website format is incorrect.";
                } else if (website.isEmpty() && more.isEmpty()) {
                    error = "Enter a website or more information";
                }
                if (error != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent i = new Intent(getActivity(), ConfirmAdvertActivity.class);
                i.putExtra("amount", amount);
                i.putExtra("title", title);
                i.putExtra("desc", desc);
                i.putExtra("image_path", image_path);
                i.putExtra("website", website);
                i.putExtra("more", more);
                // Spinner position 0 or 1 becomes target "1" or "2", matching the order in which
                // the labels were put into the spinner.
                i.putExtra("target", "" + (targetSpinner.getSelectedItemPosition() + 1));
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, another request code or an answer without a URI leaves image_path and
        // the preview unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = f.imagePath(getActivity(), data.getData());
            // When imagePath gives null, the pick is ignored and the previous image, if any, is
            // kept.
            if (path != null) {
                image_path = path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 keeps one pixel in eight in each direction, so a 4000x3000 photo
                // previews as 500x375 and uses a sixty-fourth of the memory; the full file path is
                // still what is sent on.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
                imagePreview.setImageBitmap(bitmap);
            }
        }
    }
}
