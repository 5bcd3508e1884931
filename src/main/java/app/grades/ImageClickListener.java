/*
 * Handles two buttons of the multiple-choice question editor. Action 0 applies the edits, and any
 * other action opens the question's image in a viewer, but only when a MIME type can be derived
 * from its path.
 */
package app.grades;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.quiz.ImageUrl;
import app.quiz.QuizQuestion;
import app.util.StringUtils;

import org.dorralia.tqmobclient.EditMultipleChoiceQuestionActivity;
import org.dorralia.tqmobclient.ImageViewerActivity;

public final class ImageClickListener implements View.OnClickListener
{
	public final int action;
	public final EditMultipleChoiceQuestionActivity activity;

	public ImageClickListener(EditMultipleChoiceQuestionActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}	//	end constructor

	@Override
	public final void onClick(View view)
	{
		Uri uri;

		EditMultipleChoiceQuestionActivity activity = this.activity;

		switch (this.action) {
			case 0: {
				activity.applyChanges();
				break;
			}
			default: {

				QuizQuestion question = activity.question;
				String mime = "";

				boolean hasImage = question.hasImage();
				int imageFlag = 0;
				if( hasImage != false ) {
					ImageUrl url = question.image;
					boolean isImage = "img".equals(url.type);
					if( isImage == true ) {
						imageFlag = 1;
					}
				}

				// imageFlag is 1 only when the question has an image whose type is img, so
				// attachments of other types never reach the viewer.
				if( imageFlag != 0 /*  isImage */ ) {
					ImageUrl arg = activity.question.image;

					if( "img".equals(arg.type) ) {
						// The first four characters of the path are skipped before matching
						// extensions, and a path shorter than four characters throws here.
						String str = arg.path.substring(4);

						//  Derive the MIME type from the file extension.
						int i = 0;
						// Only the first five EXTENSIONS entries are tried and the first suffix
						// match wins, giving image/ followed by that entry. With no match mime
						// stays empty and nothing opens.
						while(i < 5) {
							String find = ImageUrl.EXTENSIONS[i];
							if( str.endsWith(find) ) {
								String prefix = "image/";
								mime = prefix + find;
							
								break;
							}
							i++;
						}	//	end while

					}	//	end if

				}	//	end if

				// The viewer gets the image URI and MIME type, with the major size as width and
				// the minor size as height.
				if( imageFlag != 0 /*  isImage */ && StringUtils.notEmpty(mime) ) {

					uri = activity.question.image.buildUri();
					ImageUrl arg = activity.question.image;
					int width = arg.major;

					Intent intent = new Intent(activity, ImageViewerActivity.class);
					intent.putExtra("img", uri.toString());
					intent.putExtra("MIME_TYPE", mime);
					
					intent.putExtra("wid", width);
					intent.putExtra("hgt", arg.minor);

					activity.startActivity(intent);
				}	//	end if

				break;
			}
		}
	}	//	end function

}
