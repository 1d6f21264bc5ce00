/*
 * Fills a body-composition report screen from a scale record of the signed-in user. onCreate binds
 * the layout's value and evaluation TextViews. It fills them only when the shared
 * Constants.databaseHelper exists and returns a record for the preference user id: each raw value
 * is copied into its view, and each assessment code is turned into a label through getEvaluation.
 * Ideal weight and weight target are parsed, rounded to two decimals and shown as sentences. When
 * the helper or the record is null, every view keeps whatever text the layout gives it, and
 * SignInActivity creates the shared helper when it is absent.
 */
package com.evlemex;

import android.os.Bundle;
import android.widget.TextView;

import com.evlemex.beans.ScaleBean;
import com.evlemex.helper.Constants;
import com.evlemex.preferences.EvlemexPreferences;

public class ScaleReportActivity extends BaseActivity {
	
	private TextView weight_value,weight_eval;
	private TextView fat_value,fat_eval;
	private TextView water_value,water_eval;
	private TextView muscle_value,muscle_eval;
	private TextView protein_value,protein_eval;
	private TextView bone_value,bone_eval;
	private TextView lbm_value,lbm_eval;
	private TextView visceralfat_value,visceralfat_eval;
	private TextView waist_value,waist_eval;
	private TextView bmr_value,bmr_eval;
	private TextView age_value,age_eval;


	private TextView diff_weight,actual_weight,ideal_weight;
	private TextView physicalsize_value,physicalsize_eval;
	
	/**
	 * Record read once in onCreate; it stays null when the lookup finds nothing, and then no view
	 * is filled.
	 */
	private ScaleBean bean;
	/**
	 * Parsed and rounded weight figures plus the built target sentence; they are set only inside
	 * onCreate's record branch and keep these defaults otherwise.
	 */
	Double ideal=0.0;
	Double wtarget=0.0;
	double ro_ideal=0.0;
	double ro_wtarget=0.0;
	String diff="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight_report);
		
		 weight_value = (TextView)findViewById(R.id.textViewWeightV);
		 weight_eval = (TextView)findViewById(R.id.textViewWeightE);
		
		 fat_value = (TextView)findViewById(R.id.textViewFatV);
		 fat_eval = (TextView)findViewById(R.id.textViewFatE);

		 lbm_value = (TextView)findViewById(R.id.textViewLBMV);
		 lbm_eval = (TextView)findViewById(R.id.textViewLBME);

		 water_value = (TextView)findViewById(R.id.textViewWaterV);
		 water_eval = (TextView)findViewById(R.id.textViewWaterE);

		 muscle_value = (TextView)findViewById(R.id.textViewMuscleV);
		 muscle_eval = (TextView)findViewById(R.id.textViewMuscleE);

		 protein_value = (TextView)findViewById(R.id.textViewProteinV);
		 protein_eval = (TextView)findViewById(R.id.textViewProteinE);

		 bone_value = (TextView)findViewById(R.id.textViewBoneMassV);
		 bone_eval = (TextView)findViewById(R.id.textViewBoneMassE);

		 visceralfat_value = (TextView)findViewById(R.id.textViewVisceralFatV);
		 visceralfat_eval = (TextView)findViewById(R.id.textViewVisceralFatE);

		 bmr_value = (TextView)findViewById(R.id.textViewBMRV);
		 bmr_eval = (TextView)findViewById(R.id.textViewBMRE);

		 age_value = (TextView)findViewById(R.id.textAgeV);
		 age_eval = (TextView)findViewById(R.id.textViewAgeE);

		 ideal_weight = (TextView)findViewById(R.id.textViewIdeal);
		 diff_weight = (TextView)findViewById(R.id.textViewWTarget);
		 actual_weight = (TextView)findViewById(R.id.textViewActual);
	
		// The helper is a static shared across screens, so if no screen has created it yet, the
		// report is left unfilled rather than failing.
		if (Constants.databaseHelper!=null) {
			 
			EvlemexPreferences preferences=EvlemexPreferences.getEvlemexPreference(this);
			bean = Constants.databaseHelper.getScale(preferences.getUserId());
			
			if(bean!=null){
			weight_value.setText(bean.getWeight());
			
			actual_weight.setText("ACTUAL WEIGHT    =   "+bean.getWeight()+" Kg");
			// Each evaluation key is a family prefix plus the record's assessment code; for
			// example a code of 3 gives weight_3, which getEvaluation shows as FAT.
			weight_eval.setText(getEvaluation("weight_"+bean.getWeightassess()));
			
			fat_value.setText(bean.getFat());
			fat_eval.setText(getEvaluation("fat_"+bean.getFatassess()));
			
			water_value.setText(bean.getWater());
			water_eval.setText(getEvaluation("water_"+bean.getWaterassess()));
			
			muscle_value.setText(bean.getMuscle());
			muscle_eval.setText(getEvaluation("muscle_"+bean.getMuscleassess()));
			
			protein_value.setText(bean.getProtein());
			protein_eval.setText(getEvaluation("protein_"+bean.getProteinassess()));
			
			bone_value.setText(bean.getBone());
			bone_eval.setText(getEvaluation("bone_"+bean.getBoneassess()));
			
			visceralfat_value.setText(bean.getVfa());
			visceralfat_eval.setText(getEvaluation("vfa_"+bean.getVfaassess()));
			
			bmr_value.setText(bean.getBmr());
			bmr_eval.setText(getEvaluation("bmr_"+bean.getBmrassess()));
			
			age_value.setText(bean.getBodyage());
			age_eval.setText(getEvaluation("body_age_"+bean.getBodyageassess()));
			
			lbm_value.setText(bean.getFfm());
			lbm_eval.setText(getEvaluation("lbm_"+bean.getFfmassess()));
			
			
			// Both strings must parse as decimals, or Double.parseDouble throws and onCreate
			// fails.
			ideal = Double.parseDouble(bean.getIdealweight());
			wtarget = Double.parseDouble(bean.getWeighttarget());
			// Two-decimal rounding: 62.456 times 100 is 6245.6, Math.round gives 6246, and
			// dividing by 100D restores 62.46; the D suffix keeps the division in floating point.
			ro_ideal=Math.round(ideal * 100D)/100D;
			ideal_weight.setText("IDEAL WEIGHT          =   "+ro_ideal+" Kg");
			// The sign of the target picks the sentence: with a minus, every minus is stripped and
			// the size is shown as a reduction, so -3.456 becomes NEED TO REDUCE 3.46 Kg. Any
			// other value, with or without a leading plus, and zero too, is shown as an increase.
			if(bean.getWeighttarget().contains("-")){
				wtarget = Double.parseDouble(bean.getWeighttarget().replace("-",""));
				ro_wtarget=Math.round(wtarget * 100D)/100D;
				diff = "NEED TO REDUCE     =   "+ro_wtarget+" Kg";
				
			}else{
				wtarget = Double.parseDouble(bean.getWeighttarget().replace("+",""));
				
				ro_wtarget=Math.round(wtarget * 100D)/100D;
				diff = "NEED TO INCREASE     =   "+ro_wtarget+" Kg";
			}
			
			diff_weight.setText(diff);
			
			}
		}
		
	}


	/**
	 * Maps a key of the form family_code to a label by case-insensitive comparison against a fixed
	 * chain checked top to bottom. Any key not listed, including one built from a null or
	 * out-of-range code such as weight_null, returns the empty string. That blanks the evaluation
	 * view.
	 */
	public String getEvaluation(String eval) {
		String evaluation = "";
		if (eval.equalsIgnoreCase("weight_1")) {
			evaluation = "LOW";
		} else if (eval.equalsIgnoreCase("weight_2")) {
			evaluation = "NORMAL";
		} else if (eval.equalsIgnoreCase("weight_3")) {
			evaluation = "FAT";
		} else if (eval.equalsIgnoreCase("weight_4")) {
			evaluation = "OVERWEIGHT";

		}

		else if (eval.equalsIgnoreCase("fat_1")) {
			evaluation = "LOW";
		} else if (eval.equalsIgnoreCase("fat_2")) {
			evaluation = "NORMAL";
		} else if (eval.equalsIgnoreCase("fat_3")) {
			evaluation = "FAT";
		} else if (eval.equalsIgnoreCase("fat_4")) {
			evaluation = "OVERWEIGHT";

		}

		else if (eval.equalsIgnoreCase("lbm_1")) {
			evaluation = "High";
		} else if (eval.equalsIgnoreCase("lbm_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("lbm_3")) {
			evaluation = "Low";
		}

		else if (eval.equalsIgnoreCase("lbm_4")) {
			evaluation = "Lower";
		} else if (eval.equalsIgnoreCase("water_1")) {
			evaluation = "Low";
		} else if (eval.equalsIgnoreCase("water_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("water_3")) {
			evaluation = "High";
		} else if (eval.equalsIgnoreCase("muscle_1")) {
			evaluation = "Low";
		} else if (eval.equalsIgnoreCase("muscle_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("muscle_3")) {
			evaluation = "High";
		} else if (eval.equalsIgnoreCase("muscle_4")) {
			evaluation = "Higher";
		}

		else if (eval.equalsIgnoreCase("protein_1")) {
			evaluation = "Lack";
		} else if (eval.equalsIgnoreCase("protein_2")) {
			evaluation = "Normal";
		}

		else if (eval.equalsIgnoreCase("bone_1")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("bone_2")) {
			evaluation = "Osteopenia";
		} else if (eval.equalsIgnoreCase("bone_3")) {
			evaluation = "Osteoporosis";
		}

		else if (eval.equalsIgnoreCase("type_1")) {
			evaluation = "Marasmus";
		} else if (eval.equalsIgnoreCase("type_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("type_3")) {
			evaluation = "Recessive obesity";
		}

		else if (eval.equalsIgnoreCase("type_4")) {
			evaluation = "Dominant obesity";
		} else if (eval.equalsIgnoreCase("type_5")) {
			evaluation = "Muscle obesity";
		}

		else if (eval.equalsIgnoreCase("wh_1")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("wh_2")) {
			evaluation = "High";
		} else if (eval.equalsIgnoreCase("wh_3")) {
			evaluation = "Too High";
		}

		else if (eval.equalsIgnoreCase("vfa_1")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("vfa_2")) {
			evaluation = "High";
		} else if (eval.equalsIgnoreCase("vfa_3")) {
			evaluation = "Too High";
		}

		else if (eval.equalsIgnoreCase("bmr_1")) {
			evaluation = "Low";
		} else if (eval.equalsIgnoreCase("bmr_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("bmr_3")) {
			evaluation = "High";
		}

		else if (eval.equalsIgnoreCase("body_age_1")) {
			evaluation = "Younger";
		} else if (eval.equalsIgnoreCase("body_age_2")) {
			evaluation = "Normal";
		} else if (eval.equalsIgnoreCase("body_age_3")) {
			evaluation = "Old";
		}

		// Empty when nothing matched, so setText with it clears the view.
		return evaluation;
	}
	
	
}
